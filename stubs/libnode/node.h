// Stand-in for the Node.js mobile runtime's header: only the entry point the app calls.
#ifndef NODE_STAND_IN_H
#define NODE_STAND_IN_H

namespace node {
// Runs Node.js with argv (argv[0] is the program name) and returns its exit code.
int Start(int argc, char* argv[]);
}

#endif

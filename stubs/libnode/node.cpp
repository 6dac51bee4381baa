// Stand-in for the Node.js mobile runtime library (libnode.so), which can't be had here.
// node::Start runs this machine's `node` with the arguments after argv[0], waits for it and
// returns its exit code. The child is killed when the thread that started it ends, so no server
// outlives the app process.
#include "node.h"

#include <cerrno>
#include <csignal>
#include <cstdio>
#include <sys/prctl.h>
#include <sys/wait.h>
#include <unistd.h>
#include <vector>

namespace node {

int Start(int argc, char* argv[]) {
    std::vector<char*> args;
    args.push_back(const_cast<char*>("node"));
    for (int i = 1; i < argc; i++) args.push_back(argv[i]);
    args.push_back(nullptr);

    pid_t parent = getpid();
    pid_t pid = fork();
    if (pid < 0) return -1;
    if (pid == 0) {
        prctl(PR_SET_PDEATHSIG, SIGKILL);
        if (getppid() != parent) _exit(1);
        execvp("node", args.data());
        perror("node");
        _exit(127);
    }
    int status = 0;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) return -1;
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

}  // namespace node

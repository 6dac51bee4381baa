// Stand-in for the Node.js mobile runtime library (libnode.so), which can't be had here.
// node::Start runs this machine's `node` with the arguments after argv[0], waits for it and
// returns its exit code. The child is killed when the thread that started it ends, so no server
// outlives the app process.
#include "node.h"

#include <cerrno>
#include <csignal>
#include <cstdio>
#include <fcntl.h>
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

    int output[2];
    if (pipe2(output, O_CLOEXEC) < 0) return -1;
    pid_t parent = getpid();
    pid_t pid = fork();
    if (pid < 0) {
        close(output[0]);
        close(output[1]);
        return -1;
    }
    if (pid == 0) {
        prctl(PR_SET_PDEATHSIG, SIGKILL);
        if (getppid() != parent) _exit(1);
        // Node's streams are its own (it makes shared pipes non-blocking, which would break the
        // app's): no input, and its output through a pipe that the app's side copies to stderr,
        // as the runtime's output goes to the log on a device.
        int devnull = open("/dev/null", O_RDONLY);
        dup2(devnull, STDIN_FILENO);
        dup2(output[1], STDOUT_FILENO);
        dup2(output[1], STDERR_FILENO);
        close(output[0]);
        close(output[1]);
        execvp("node", args.data());
        perror("node");
        _exit(127);
    }
    close(output[1]);
    char buffer[4096];
    ssize_t count;
    while ((count = read(output[0], buffer, sizeof buffer)) != 0) {
        if (count > 0) {
            if (write(STDERR_FILENO, buffer, count) < 0) break;
        } else if (errno != EINTR) {
            break;
        }
    }
    close(output[0]);
    int status = 0;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) return -1;
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

}  // namespace node

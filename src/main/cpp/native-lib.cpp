// JNI bridge for MainActivity.startNodeWithArguments: hands the Java arguments to node::Start.
#include <jni.h>
#include <cstdlib>
#include <cstring>

#include "node.h"

extern "C" JNIEXPORT jint JNICALL
Java_me_valnolin_tv_MainActivity_startNodeWithArguments(JNIEnv* env, jobject, jobjectArray arguments) {
    jsize argc = env->GetArrayLength(arguments);

    // Node expects its arguments in one contiguous block of memory.
    size_t size = 0;
    for (jsize i = 0; i < argc; i++) {
        auto arg = (jstring) env->GetObjectArrayElement(arguments, i);
        const char* text = arg ? env->GetStringUTFChars(arg, nullptr) : "";
        size += strlen(text) + 1;
        if (arg) env->ReleaseStringUTFChars(arg, text);
    }
    char* block = (char*) calloc(size, 1);
    char** argv = (char**) calloc(argc + 1, sizeof(char*));
    char* cursor = block;
    for (jsize i = 0; i < argc; i++) {
        auto arg = (jstring) env->GetObjectArrayElement(arguments, i);
        const char* text = arg ? env->GetStringUTFChars(arg, nullptr) : "";
        size_t length = strlen(text);
        memcpy(cursor, text, length);
        argv[i] = cursor;
        cursor += length + 1;
        if (arg) env->ReleaseStringUTFChars(arg, text);
    }

    jint result = node::Start(argc, argv);
    free(argv);
    free(block);
    return result;
}

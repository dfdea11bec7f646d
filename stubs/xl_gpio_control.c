/*
 * Stand-in for the board's GPIO library (libxl_gpio_control.so), which cannot be had off the
 * board. The device is a plain file named by the environment variable XL_GPIO_DEV, three bytes a
 * pin at offset 3*pin: direction (0 input, 1 output), the level set by SetGpioVal, and the input
 * level that the outside world drives on the pin.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_brasavel_xl_ndk_XlGpioControl_##name
enum { DIR, OUT, IN };

static jint get(jint fd, jint pin, int field) {
	unsigned char b = 0;
	return pread(fd, &b, 1, 3 * pin + field) < 0 ? -1 : b;
}

static jint set(jint fd, jint pin, int field, jint val) {
	unsigned char b = val;
	return pwrite(fd, &b, 1, 3 * pin + field) == 1 ? 0 : -1;
}

JNIEXPORT jint FN(OpenGpioDev)(JNIEnv *env, jclass cls) {
	const char *path = getenv("XL_GPIO_DEV");
	return path ? open(path, O_RDWR | O_CREAT, 0644) : -1;
}

JNIEXPORT jint FN(CloseGpioDev)(JNIEnv *env, jclass cls, jint fd) {
	return close(fd);
}

JNIEXPORT jint FN(SetGpioDir)(JNIEnv *env, jclass cls, jint fd, jint pin, jint flag) {
	return set(fd, pin, DIR, flag);
}

JNIEXPORT jint FN(GetGpioDir)(JNIEnv *env, jclass cls, jint fd, jint pin) {
	return get(fd, pin, DIR);
}

JNIEXPORT jint FN(SetGpioVal)(JNIEnv *env, jclass cls, jint fd, jint pin, jint val) {
	return set(fd, pin, OUT, val);
}

JNIEXPORT jint FN(GetGpioInVal)(JNIEnv *env, jclass cls, jint fd, jint pin) {
	return get(fd, pin, IN);
}

JNIEXPORT jint FN(GetGpioOutVal)(JNIEnv *env, jclass cls, jint fd, jint pin) {
	return get(fd, pin, OUT);
}

package com.brasavel.xl.ndk;

/**
 * The native library loads when this class is first used. Every call takes the fd returned by
 * OpenGpioDev.
 */
public class XlGpioControl {
	static {
		System.loadLibrary("xl_gpio_control");
	}

	/**
	 * @brief open gpio dev
	 */
	public static native int OpenGpioDev();

	/**
	 * @brief close gpio dev
	 * @param fd
	 *            打开返回的文件fd
	 */
	public static native int CloseGpioDev(int fd);

	/**
	 * @brief 设置gpio方向
	 */
	public static native int SetGpioDir(int fd, int pin, int flag);

	/**
	 * @brief 获取方向
	 */
	public native static int GetGpioDir(int fd, int pin);

	/**
	 * @brief 设置电平值
	 */
	public native static int SetGpioVal(int fd, int pin, int val);

	/**
	 * @brief 获取指定IO 电平值
	 */
	public native static int GetGpioInVal(int fd, int pin);

	/**
	 * @brief 获取指定IO设置的 电平值
	 */
	public native static int GetGpioOutVal(int fd, int pin);

}

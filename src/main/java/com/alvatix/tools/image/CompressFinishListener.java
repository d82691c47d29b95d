package com.alvatix.tools.image;

/**
 * Receives a file path, not image data; read the file to use it.
 */
public interface CompressFinishListener {

	/**
	 * 压缩完成后的监听
	 * @param filePath 压缩后完成的图片的文件地址
	 */
	public void compressFinish(String filePath);
}

/*
 * Pairs one image location with a text flag saying whether it is the default choice; the flag is a
 * String, so it is matched as text, not as a boolean.
 */
package com.alvatix.taotumall.bin;

public class PictureBin {
		String pictureUrl;//图片地址
		String defaultSelect;//默认选择标识  0表示不默认 1表示默认
		public String getPictureUrl() {
			return pictureUrl;
		}
		public void setPictureUrl(String pictureUrl) {
			this.pictureUrl = pictureUrl;
		}
		public String getDefaultSelect() {
			return defaultSelect;
		}
		public void setDefaultSelect(String defaultSelect) {
			this.defaultSelect = defaultSelect;
		}
		public PictureBin(String pictureUrl, String defaultSelect) {
			super();
			this.pictureUrl = pictureUrl;
			this.defaultSelect = defaultSelect;
		}
		
	}

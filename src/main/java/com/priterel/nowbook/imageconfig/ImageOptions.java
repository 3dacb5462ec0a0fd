/*
 * Describes how an image should be decoded: a scale factor paired with a Bitmap pixel config, with
 * shared preset constants for each. The no-argument constructor and getInstance both default to
 * the 0.3 scale and RGB_565. There are no setters, so an instance keeps the values it was built
 * with.
 */
package com.priterel.nowbook.imageconfig;

import android.graphics.Bitmap;

// Options are immutable
public class ImageOptions {

	private static ImageOptions instance;

	public ImageOptions() {
		scale = ImageScale.SMALL_SIZE;
		format = ImageFormat.RGB565;
	}

	public static synchronized ImageOptions getInstance() {
		if (instance == null) {
			// Same defaults as the no-argument constructor, but this one object is shared by every
			// caller.
			instance = new ImageOptions(ImageScale.SMALL_SIZE, ImageFormat.RGB565);
		}
		return instance;
	}

	public ImageOptions(ImageScale scale, ImageFormat format) {
		super();
		this.scale = scale;
		this.format = format;
	}

	private ImageScale scale;
	private ImageFormat format;

	public static class ImageFormat {

		private Bitmap.Config config;

		public ImageFormat(Bitmap.Config config) {
			super();
			this.config = config;
		}

		/**
		 * RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and has no alpha channel, so a
		 * 100×100 bitmap takes 20,000 bytes instead of 40,000.
		 */
		public static final ImageFormat RGB565 = new ImageFormat(Bitmap.Config.RGB_565);
		public static final ImageFormat ARGB8888 = new ImageFormat(Bitmap.Config.ARGB_8888);
	}

	public static class ImageScale {
		private float factor;

		public ImageScale(float factor) {
			super();
			this.factor = factor;
		}

		public static final ImageScale FULL_SIZE = new ImageScale(1.0f);
		public static final ImageScale HALF_SIZE = new ImageScale(0.5f);
		public static final ImageScale SMALL_SIZE = new ImageScale(0.3f);
		public static final ImageScale TINY_SIZE = new ImageScale(0.1f);
	}

}

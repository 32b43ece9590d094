package com.bravolio.tools;

/*
 * 封装位置和尺寸数据
 */
public class LocationAndSizeObject {

	/**
	 * Fields are package-private, so only classes in com.bravolio.tools can read or set them.
	 */
	float x = 0.0f;
	float y = 0.0f;

	float w = 0.0f;
	float h = 0.0f;
}

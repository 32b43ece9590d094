package com.bravolio.tools;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A filter made of filters; getFilters lets a caller adjust each one.
 */
public class MyGPUImageFilterGroup extends GPUImageFilter {

	private List<GPUImageFilter> filters;

	public MyGPUImageFilterGroup(List<GPUImageFilter> filters) {
		this.filters = filters;
	}

	public List<GPUImageFilter> getFilters() {
		return filters;
	}
}

/*
 * Mutable value object for a device model and its screen metrics, built either empty or with all
 * five values at once. No field is checked for range.
 */
package com.cocos.push.service.b;

public final class ScreenInfo {
	private String model;	// 设备型号
	private int width;		// 设备宽度
	private int height;		// 设备高度
	private int dpi;		// dpi
	private int density;	// 屏幕密度

	// 构造
	public ScreenInfo(){
		// The no-argument form leaves model null and every number at 0.
		super();
	}
    public ScreenInfo(String model, int width, int height, int dpi, int density){
    	this.model = model;
		this.width = width;
		this.height = height;
		this.dpi = dpi;
		this.density = density;
	}
	public String getModel() {
		return model;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}
	public int getDpi() {
		return dpi;
	}
	public void setDensity(int density) {
		this.density = density;
	}
	public int getDensity() {
		return density;
	}
}

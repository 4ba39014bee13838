/*
 * Bundles render options as public mutable fields with defaults; callers set them directly, and
 * ITransformRender passes a whole instance through setRenderConfig.
 */
package com.sydalix.meidacore.transform;

public class RenderConfig{
	//------Normal
	public boolean flowEnable=true;
	public boolean colorCorrection=true;
	public boolean stablization=true;

	public boolean planeWatermark=true;
	public String panoramaLogoPath=null;

	public int filterType=0;
	public boolean isInputEquirectangular=false;

	public int projectionOutputType = 0;

	//-----flow
	public float smoothness = 0.0f;
	public float brightness = 0.0f;
	public int inputTextureCount=1;
	
	public String waterMarkLogo = "watermark_8k";
}

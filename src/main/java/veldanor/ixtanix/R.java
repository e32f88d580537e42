package veldanor.ixtanix;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	
}

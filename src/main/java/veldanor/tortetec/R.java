package veldanor.tortetec;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	
}

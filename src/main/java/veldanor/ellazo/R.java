package veldanor.ellazo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	
}

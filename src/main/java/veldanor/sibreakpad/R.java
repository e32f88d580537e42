package veldanor.sibreakpad;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	
}

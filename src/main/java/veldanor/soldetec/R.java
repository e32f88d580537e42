package veldanor.soldetec;

public final class R {

	
}

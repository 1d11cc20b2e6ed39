/*
 * Adapts AnyValues.toObject to the AnyFunction interface, handing out one shared instance through
 * getInstance.
 */
package net.lorrinex.droidlauncher.remote;

public final class AnyToObjectFunction implements AnyFunction
{
	public final static AnyToObjectFunction INSTANCE = new AnyToObjectFunction();

	public static AnyFunction getInstance(){
		return INSTANCE;
	}

	@Override
	public Object apply(AnyValue value){ 
		return AnyValues.toObject(value);
	}
}

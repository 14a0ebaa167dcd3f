/*
 * Concrete ContextBase that only passes its ContextSource to the base constructor.
 */
package unnamed;

public final class ContextHolder extends ContextBase
{
	public ContextHolder(ContextSource source) {
		super(source);
	}
}

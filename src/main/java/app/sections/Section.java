/*
 * Contract for sections whose content is fetched by load as a Completable.
 */
package app.sections;

public interface Section
{
	rx.Completable load();
}

/*
 * Fixes LiveDataHolder's type parameter to Exception and adds no members.
 */
package app.di;

public class ExceptionLiveEvent extends LiveDataHolder<Exception> {
}

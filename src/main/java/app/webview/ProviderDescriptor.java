/*
 * Abstract contract exposing a title and an integer version number.
 */
package app.webview;

public abstract class ProviderDescriptor {
    public abstract CharSequence getTitle();

    public abstract int getVersion();
}

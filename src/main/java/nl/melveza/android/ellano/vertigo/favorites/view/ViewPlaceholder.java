/*
 * Final class that declares no fields, constructors or methods.
 */
package nl.melveza.android.ellano.vertigo.favorites.view;

public final class ViewPlaceholder {

}

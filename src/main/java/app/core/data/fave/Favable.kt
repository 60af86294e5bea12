package app.core.data.fave

/**
 * An object that can be added to the user's favourites.
 */
interface Favable {
    /**
     * True when the object is among the user's favourites.
     */
    var isFaved: Boolean
}

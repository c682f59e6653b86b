/*
 * Exposes the stagione property of EpisodeRef as a reusable reference, callable as a getter.
 */
package app.ui

val seasonProperty = EpisodeRef::stagione

/*
 * Immutable value bundling one line's signatures, font kind, integer hierarchy, text and comments.
 */
package de.ixsafen.monodi.export

import de.ixsafen.monodi.data.notes.Comment

final case class Line(signatures: List[String], font: FontKind, hierarchy: List[Int], text: String, comments: List[Comment])

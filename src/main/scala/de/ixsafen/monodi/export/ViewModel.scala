/*
 * Derives display facts from the document model: a Formteil's font kind, a line part's text, and a
 * line part without editorial helper notes.
 */
package de.ixsafen.monodi.export

import de.ixsafen.monodi.data.notes.{FormteilContainer, FormteilData, LinePart, Syllable}

object ViewModel {

  /**
   * A Formteil's data entry "Schrift" with "Caps" or "Italic" sets its font; the first one counts.
   */
  def getFontKind(f: FormteilContainer): FontKind =
    f.data.foldLeft[FontKind](FontKind.Normal)((kind, d) => kind.keepSpecial(d match {
      case FormteilData("Schrift", "Caps")   => FontKind.Caps
      case FormteilData("Schrift", "Italic") => FontKind.Italic
      case _                                 => FontKind.Normal
    }))

  def getLinePartText(lp: LinePart): String = lp match {
    case s: Syllable => s.text
    // Folio changes have no text, so they add no words to a line.
    case _           => ""
  }

  def removeEditorialHelperContent(lp: LinePart): LinePart = lp match {
    // Only notes marked true are dropped; None or false keeps the note.
    case s: Syllable => s.copy(notes = s.notes.filterNot(_.editorialHelper.contains(true)))
    case other       => other
  }

}

package de.ixsafen.monodi.export

object TextBox {

  final case class Formatting(size: Double, style: String)

  object Formatting {
    // Kept in the SVG, so that a search finds it, but not shown.
    val hidden = Formatting(14, "opacity:0")
  }

  /**
   * One line of text; its width is estimated from the number of characters.
   */
  def raw(text: String, cssClass: Option[String], formatting: Formatting): BoundingBox = {
    val escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    BoundingBox(text.length * formatting.size * 0.6, formatting.size * 1.25, List(BoundingBox.Markup(
      s"""<text y="${formatting.size}" font-size="${formatting.size}" style="${formatting.style}"""" +
        cssClass.fold("")(c => s""" class="$c"""") + s">$escaped</text>"
    )))
  }

}

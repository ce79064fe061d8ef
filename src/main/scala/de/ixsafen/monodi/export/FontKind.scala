package de.ixsafen.monodi.export

trait FontKind {
  // Normal yields the given kind; any other kind stays as it is
  def keepSpecial(f: FontKind) = if (this == FontKind.Normal) f else this
}

object FontKind {

  /**
   * The only kind that keepSpecial replaces with its argument.
   */
  case object Normal extends FontKind

  case object Caps extends FontKind

  case object Italic extends FontKind

}

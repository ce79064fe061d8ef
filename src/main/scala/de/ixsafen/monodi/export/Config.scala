package de.ixsafen.monodi.export

/**
 * Layout sizes in pixels. The staff's five lines start `staffTop` below a notes line's top,
 * `staffSpace` apart.
 */
final case class Config(
  pageWidth: Double,
  staffTop: Double = 30,
  staffSpace: Double = 8,
  noteSpacing: Double = 16,
  fontSize: Double = 14,
  lineSpacing: Double = 20,
  synopsisParatextYPadding: Double = 4
)

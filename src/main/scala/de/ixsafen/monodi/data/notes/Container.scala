package de.ixsafen.monodi.data.notes

import io.circe.{Decoder, Encoder}
import io.circe.generic.semiauto.{deriveDecoder, deriveEncoder}

/**
 * A document is a tree of containers. In JSON each container is an object with one key, its
 * class name, e.g. {"ZeileContainer": {"uuid": "z1", "children": []}}; absent optional fields are None.
 */
sealed trait Container

sealed trait RootChildren extends Container

sealed trait FormteilChildren extends Container

final case class DocumentType(maxDepth: Int)

final case class RootContainer(version: Int, documentType: DocumentType, children: List[RootChildren], comments: List[Comment])
    extends Container

final case class FormteilContainer(uuid: String, data: List[FormteilData], children: List[FormteilChildren])
    extends RootChildren
    with FormteilChildren

final case class MiscContainer(uuid: String, children: List[FormteilChildren]) extends RootChildren

final case class ZeileContainer(uuid: String, children: List[LinePart]) extends FormteilChildren

final case class ParatextContainer(uuid: String, text: String) extends FormteilChildren

final case class FormteilData(name: String, data: String)

object FormteilData {
  val Signatur = "Signatur"
}

/**
 * A comment on the line part with the uuid `partUuid`.
 */
final case class Comment(partUuid: String, text: String)

sealed trait LinePart {
  def uuid: String
}

/**
 * A syllable's text ends with "-" where its word goes on in the next syllable.
 */
final case class Syllable(uuid: String, text: String, notes: List[Note]) extends LinePart

/**
 * The manuscript goes on on the folio `name`.
 */
final case class FolioChange(uuid: String, name: String) extends LinePart

/**
 * `pitch` is a note name and octave such as "G4"; an editorial helper note is left out of the synopsis.
 */
final case class Note(pitch: String, editorialHelper: Option[Boolean])

object Container {
  import io.circe.generic.auto._

  implicit val encoder: Encoder[Container] = deriveEncoder
  implicit val decoder: Decoder[Container] = deriveDecoder

  def parse(json: String): Either[String, (RootContainer, Evolutions.EvolutionResult)] =
    for {
      parsed  <- io.circe.parser.parse(json).left.map(_.message)
      evolved <- Evolutions.applyAllJsonEvolutions(parsed)
      root    <- evolved._1.hcursor.downField("RootContainer").as[RootContainer].left.map(_.getMessage)
    } yield (root, evolved._2)

}

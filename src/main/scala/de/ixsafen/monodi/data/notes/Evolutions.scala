package de.ixsafen.monodi.data.notes

import io.circe.{Json, JsonObject}

/**
 * Stored documents carry their format version in RootContainer.version. Each evolution lifts a
 * document from one version to the next.
 */
object Evolutions {

  final case class EvolutionResult(messages: List[String])

  // The evolution at index i lifts version i + 1 to i + 2.
  private val evolutions: List[(String, JsonObject => JsonObject)] = List(
    "version 1 had no comments: added an empty list" -> (_.add("comments", Json.arr()))
  )

  val currentVersion: Int = evolutions.length + 1

  def applyAllJsonEvolutions(notes: Json): Either[String, (Json, EvolutionResult)] = {
    val root = notes.hcursor.downField("RootContainer")
    root.get[Int]("version") match {
      case Left(_) => Left("not a document: no RootContainer with a version")
      case Right(v) if v > currentVersion || v < 1 =>
        Left(s"document version $v is not supported (this program reads versions 1 to $currentVersion)")
      case Right(v) =>
        val steps = evolutions.drop(v - 1)
        val evolved = root.withFocus(_.mapObject { o =>
          steps.foldLeft(o)((doc, step) => step._2(doc)).add("version", Json.fromInt(currentVersion))
        })
        Right((evolved.top.get, EvolutionResult(steps.map(_._1))))
    }
  }

}

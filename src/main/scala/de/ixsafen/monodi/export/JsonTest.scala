/*
 * Lists all document ids and checks each in order: stored notes are evolved, then printed directly
 * and after a compact encode-decode cycle, and the two texts are compared. A missing document or
 * any failed load, evolution or decode aborts the run.
 */
package de.ixsafen.monodi.export

import java.nio.charset.StandardCharsets

import de.ixsafen.monodi.data.notes.{Container, Evolutions}
import de.ixsafen.monodi.db.DBRunner
import io.circe.{Printer, parser}
import io.circe.syntax._
import zio.{App, URIO, ZEnv, ZIO}
import zio.console.Console

// Round-trips every stored document through the container codec and dumps mismatching output to /tmp.
object JsonTest extends App {

  def run(args: List[String]): URIO[ZEnv, Int] =
    DBRunner
      .runZ(DBRunner.listDocumentIds())
      .orDie
      .flatMap(
        ids =>
          ZIO
            .foreach(ids.zipWithIndex) { case (id, n) => checkId(id, n) }
            .map(_ => 0)
      )

  /**
   * Sorted keys and dropped nulls stop key order or null-versus-absent fields from causing false
   * mismatches.
   */
  val printer = Printer.spaces2SortKeys.copy(dropNullValues = true)

  def checkId(id: String, n: Int): URIO[Console, Unit] =
    DBRunner
      .runZ(DBRunner.getDocumentNotes(id))
      .someOrFailException
      .orDie
      .flatMap(
        notes => {
          // Only the evolved container, the tuple's first element, is checked; a Left message is
          // rethrown as an exception.
          val in = Evolutions.applyAllJsonEvolutions(notes) match {
            case Left(s)  => throw new RuntimeException(s)
            case Right(r) => r._1
          }
          val a = in.asJson.printWith(printer)
          val b = parser
            .decode[Container](in.asJson.noSpaces)
            .getOrElse(throw new RuntimeException())
            .asJson
            .printWith(printer)

          if (a == b)
            // Indices 0, 100, 200 and so on end the line, so progress dots wrap.
            if (n % 100 == 0) zio.console.putStrLn(".")
            else zio.console.putStr(".")
          else
            // The _old file holds the direct encoding, the _new file the round-tripped one.
            ZIO.succeed(java.nio.file.Files.write(java.nio.file.Paths.get(s"/tmp/json_${id}_old"), a.getBytes(StandardCharsets.UTF_8))) *>
              ZIO.succeed(java.nio.file.Files.write(java.nio.file.Paths.get(s"/tmp/json_${id}_new"), b.getBytes(StandardCharsets.UTF_8))) *>
              zio.console.putStrLn(s"failed with doc $id")
        }
      )
}

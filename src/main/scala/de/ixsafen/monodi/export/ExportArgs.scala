/*
 * Turns a command-line argument list into an ExportArgs configuration inside a ZIO Task. parse
 * walks the list recursively and folds each recognised flag into a Partial whose path fields are
 * optional. When the list runs out, close fills in defaults and turns the strings into paths. An
 * editor mask file is read and decoded as soon as its flag is met, so a bad mask file or any
 * unrecognised token fails the whole task.
 */
package de.ixsafen.monodi.export

import io.circe.parser.decode
import zio.{Task, ZIO}

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path, Paths}

final case class ExportArgs(
                             out: Path,
                             log: Path,
                             svgRoot: Path,
                             statusWhiteList: List[String],
                             editorMask: Map[String, String],
                             extraCSS: String,
                             jsonExportRoot: Option[Path],
                             onlyTTL: Boolean
                           )

object ExportArgs {

  final case class Partial(
                            out: Option[String],
                            log: Option[String],
                            svgRoot: Option[String],
                            statusWhiteList: List[String],
                            editorMask: Map[String, String],
                            extraCSS: String,
                            jsonExportRoot: Option[String],
                            onlyTTL: Boolean
                          ) {
    /**
     * Missing out, log and svgRoot fall back to fixed local paths. Statuses are lowercased and
     * trimmed, and blanks are dropped, so " Done " becomes "done".
     */
    def close: Task[ExportArgs] = Task(ExportArgs(
      out = Paths.get(out.getOrElse("/tmp/out.ttl")),
      log = Paths.get(log.getOrElse("/tmp/export.log")),
      svgRoot = Paths.get(svgRoot.getOrElse("/var/www/html/monodicum/svgs/")),
      statusWhiteList = statusWhiteList.map(_.toLowerCase.trim).filter(_.nonEmpty),
      editorMask = editorMask,
      extraCSS = extraCSS,
      jsonExportRoot = jsonExportRoot.map(Paths.get(_)),
      onlyTTL = onlyTTL
    ))
  }

  def parse(args: List[String]): Task[ExportArgs] = {
    def go(args: List[String], partial: Partial): Task[ExportArgs] = args match {
      case Nil => partial.close
      // Every value flag consumes the next token whatever it is, so "--out --log" sets out to
      // "--log".
      case "--out" :: out :: rest => go(rest, partial.copy(out = Some(out)))
      case "--log" :: log :: rest => go(rest, partial.copy(log = Some(log)))
      case "--svgRoot" :: svgRoot :: rest => go(rest, partial.copy(svgRoot = Some(svgRoot)))
      // Each status is prepended, so repeated flags end up in reverse order.
      case "--status" :: newStatus :: rest => go(rest, partial.copy(statusWhiteList = newStatus :: partial.statusWhiteList))
      // Repeated CSS values are concatenated with no separator between them.
      case "--css" :: newExtraCSS :: rest => go(rest, partial.copy(extraCSS = partial.extraCSS + newExtraCSS))
      // A later --editorMask replaces an earlier map rather than merging with it.
      case "--editorMask" :: mask :: rest => parseEditorMask(mask).flatMap(m => go(rest, partial.copy(editorMask = m)))
      case "--jsonExportRoot" :: root :: rest => go(rest, partial.copy(jsonExportRoot = Some(root)))
      case "--onlyTTL" :: rest => go(rest, partial.copy(onlyTTL = true))
      // This also catches a value flag that is the last token and has no value.
      case nonsense => ZIO.fail(new Throwable(s"Could not parse args: ${nonsense.mkString(",")}"))
    }

    go(args, Partial(None, None, None, Nil, Map.empty, "", None, false))
  }

  def parseEditorMask(mask: String): Task[Map[String, String]] = {
    import io.circe.generic.auto._
    val content = Task(new String(Files.readAllBytes(Paths.get(mask)), StandardCharsets.UTF_8))
    // Fails unless the file's JSON is a flat object with string values.
    content.flatMap(c => ZIO.fromEither(decode[Map[String, String]](c)))
  }

}

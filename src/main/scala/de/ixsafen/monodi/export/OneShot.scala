/*
 * Turns a JSON document into SVG from the command line. Arguments are parsed into an Input and
 * checked, then the JSON is read from a file or stdin and parsed into a RootContainer plus
 * evolution warnings. The warnings are printed, the container is rendered as one SVG or as one SVG
 * per page, and each result goes to a file or to stdout. Every step fails with a String message,
 * which run prints with a help hint before exiting with 255; success exits with 0.
 */
package de.ixsafen.monodi.export

import java.nio.charset.StandardCharsets
import java.nio.file.{ Files, Path }

import de.ixsafen.monodi.data.notes.{ Container, Evolutions, RootContainer }
import zio.console.{ putStrLn, Console }
import zio.stream.ZStream
import zio.{ App, IO, UIO, ZEnv, ZIO }

object OneShot extends App {

  /**
   * A file of None means stdin and an output of None means stdout.
   */
  case class Input(file: Option[Path], output: Option[Path], width: Double, paged: Boolean, name: String)
  val defaults = Input(None, None, 1280d, false, "document")

  val helpMsg =
    """
      |Corpus Monodicum One-Shot Renderer
      |
      |Usage: ./one-shot [<input>] [<flags>]
      |
      |Input:
      |   path to json file or '-' to read from stdin (default: -)
      |
      |Flags:
      |   (--output | -o) <path>: write rendered svg to file (folder in paged mode) or stdout if path is '-' (default: -)
      |   (--width | -w) <int>: target width in pixels (default: 1280)
      |   (--paged | -p) [true|false]: split document at folio changes (default: false)
      |           in paged mode an output directory must be specified!
      |   (--name | -n) <string>: filename for paged mode (page numbers will be appended) (default: "document")
      |""".stripMargin

  def mkInput(args: List[String]): IO[String, Input] = {
    // The copy steps pile up in acc and are applied to defaults only at the end, so a later flag
    // overrides an earlier one: "-w 800 -w 600" gives width 600.
    def go(l: List[String], acc: Input => Input): IO[String, Input] =
      l match {
        case Nil                       => UIO(acc(defaults))
        case ("--help" | "-help") :: _ => ZIO.fail(helpMsg)
        // This case must come before the general output case, or "-" would be taken as a file
        // path.
        case ("--output" | "-o") :: "-" :: t => //output to stdout
          go(t, acc andThen (_.copy(output = None)))
        case ("--output" | "-o") :: out :: t =>
          ZIO(Path.of(out)).mapError(e => s"invalid output path: $e").flatMap(p => go(t, acc andThen (_.copy(output = Some(p)))))
        case ("--width" | "-w") :: w :: t =>
          w.toIntOption match {
            case Some(i) if i > 0 => go(t, acc andThen (_.copy(width = i.toDouble)))
            case _                => ZIO.fail("width is not a positive integer but `" + w + "`")
          }
        case ("--paged" | "-p") :: f :: t if f == "true" || f == "false" =>
          go(t, acc andThen (_.copy(paged = f.toBoolean)))
        // Here the next token is not consumed, so "-p in.json" sets paged and still reads in.json
        // as the input.
        case ("--paged" | "-p") :: t =>
          go(t, acc andThen (_.copy(paged = true)))
        case ("--name" | "-n") :: name :: t =>
          go(t, acc andThen (_.copy(name = name)))
        case "-" :: t => //input from stdin (default)
          go(t, acc andThen (_.copy(file = None)))
        // Any other token becomes the input path, including unknown flags or a flag left without
        // its value, such as a trailing "-w". If several are given, the last one wins.
        case file :: t => //input file path
          ZIO(Path.of(file))
            .mapError(e => s"invalid input path: $e")
            .flatMap(p => go(t, acc andThen (_.copy(file = Some(p)))))
      }

    go(args, identity)
  }

  def validate(input: Input): IO[String, Input] =
    if (input.output == None && input.paged)
      ZIO.fail("output to stdout is unsupported in paged mode")
    else if (input.output match {
               case Some(path) if input.paged && !Files.isDirectory(path) => true
               case _                                                     => false
             })
      // The match above is true only for Some, so get is reached only when an output path exists.
      ZIO.fail(s"output path must be a directory in page mode (but was ${input.output.get})")
    else UIO(input)

  def openJson(file: Option[Path]): ZIO[Any, String, (RootContainer, Evolutions.EvolutionResult)] =
    // Stdin is read to its end and decoded as UTF-8.
    ZIO(file.fold(new String(System.in.readAllBytes(), StandardCharsets.UTF_8))(Files.readString))
      .mapError(e => s"failed to open input file: $e")
      .flatMap(jsonString => ZIO.fromEither(Container.parse(jsonString)))

  def printEvWarnings(ev: Evolutions.EvolutionResult): ZIO[Console, Nothing, Unit] =
    putStrLn(ev.messages.map(msg => s"WARNING: $msg").mkString("\n"))

  sealed trait OutputAction
  case class OutFile(path: Path, content: String) extends OutputAction
  case class OutStr(content: String) extends OutputAction
  def render(rc: RootContainer, cfg: Input): ZIO[Any, String, List[OutputAction]] = {
    val printer = new Svg(Config(cfg.width))
    if (cfg.paged) {
      // partitionMap splits the Either results, and a single failed page fails the whole render.
      val (errs, pages) = Pages.mkPages(rc, "").partitionMap(identity)
      if (errs.nonEmpty) {
        ZIO.fail(errs.map("failed to print page: " + _).mkString("\n"))
      } else {
        // Pages are numbered from zero with at least two digits, so with the name "document" the
        // fourth page becomes document_03.svg.
        UIO(printer.drawPages(pages.map(_.notes)).zipWithIndex.map {
          case (bb, i) =>
            OutFile(cfg.output.get.resolve(cfg.name + "_" + i.formatted("%02d") + ".svg"), printer.makeSVG(false, bb))
        })
      }
    } else {
      val content = printer.makeSVG(false, printer.drawAll(rc))
      // With no output path the SVG goes to stdout; otherwise it is written to that path.
      UIO(List(cfg.output.fold[OutputAction](OutStr(content))(OutFile(_, content))))
    }
  }

  def write(actions: List[OutputAction]): ZIO[Console, String, Unit] =
    // Actions run one after another in list order, and the first failed write stops the ones after
    // it.
    ZStream.fromIterable(actions).mapM {
      case OutStr(content) => putStrLn(content)
      case OutFile(path, content) =>
        ZIO(Files.writeString(path, content)).mapError(e => s"failed to write output to $path: $e").unit
    }.runDrain

  override def run(args: List[String]): ZIO[ZEnv, Nothing, Int] = {
    val app = mkInput(args)
      .flatMap(validate)
      .flatMap { input =>
        openJson(input.file).flatMap {
          case (rc, ev) =>
            // Warnings go to stdout ahead of the SVG, and an empty warning list still prints a
            // blank line.
            printEvWarnings(ev).flatMap(_ => render(rc, input).flatMap(write))
        }
      }

    // Every error path ends here, so run itself never fails.
    app.foldM(
      msg => putStrLn(msg + "\n\nuse --help to get help").as(255),
      _ => UIO(0)
    )
  }
}

/*
 * Runs each query on its own fresh JDBC connection and closes that connection afterwards. It also
 * builds queries that list document ids and read one document's notes.
 */
package de.ixsafen.monodi.db

import java.sql.{Connection, DriverManager}

import io.circe.Json
import zio.{Task, UIO}

/**
 * Runs queries on PostgreSQL. The table is made by the resource schema.sql; the connection is
 * set by DB_URL, DB_USER and DB_PASSWORD.
 */
object DBRunner {

  type Query[A] = Connection => A

  private def setting(name: String, default: String) = sys.env.getOrElse(name, default)

  def runZ[A](q: Query[A]): Task[A] =
    // bracket closes the connection even when the query throws, and separate runZ calls never
    // share a connection.
    Task(
      DriverManager.getConnection(
        setting("DB_URL", "jdbc:postgresql://localhost:5432/monodi"),
        setting("DB_USER", "monodi"),
        setting("DB_PASSWORD", "monodi")
      )
    ).bracket(c => UIO(c.close()))(c => Task(q(c)))

  def listDocumentIds(): Query[List[String]] = c => {
    val rs = c.createStatement().executeQuery("SELECT id FROM documents ORDER BY id")
    Iterator.continually(rs).takeWhile(_.next()).map(_.getString(1)).toList
  }

  def getDocumentNotes(id: String): Query[Option[Json]] = c => {
    val st = c.prepareStatement("SELECT notes FROM documents WHERE id = ?")
    st.setString(1, id)
    val rs = st.executeQuery()
    // Notes text that is not JSON throws inside the query, so the runZ task fails; an unknown id
    // gives None.
    if (rs.next()) Some(io.circe.parser.parse(rs.getString(1)).fold(throw _, identity)) else None
  }

}

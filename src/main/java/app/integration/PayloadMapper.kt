/*
 * Builds a WorkGenerationalId from only a WorkSpec's id and generation.
 */
package app.integration

import app.engine.WorkGenerationalId
import app.engine.WorkSpec

fun WorkSpec.convert(): WorkGenerationalId = WorkGenerationalId(id, generation)

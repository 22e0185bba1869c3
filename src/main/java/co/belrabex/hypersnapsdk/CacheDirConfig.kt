/*
 * Pairs a files directory with an integer version; both are fixed at construction.
 */
package co.belrabex.hypersnapsdk

import java.io.File

class CacheDirConfig(val filesDir: File, val version: Int)

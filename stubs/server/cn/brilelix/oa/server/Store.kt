package cn.brilelix.oa.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * The server's data: named collections of JSON objects, seeded from the files in
 * stubs/server/data/ and changed by the calls. Ids given out later continue after the seeds'.
 */
class Store(private val collections: MutableMap<String, MutableList<JsonObject>>) {

    private var nextId = 1000

    fun list(name: String): MutableList<JsonObject> = collections.getOrPut(name) { mutableListOf() }

    fun find(name: String, key: String, value: Any?): JsonObject? =
        list(name).firstOrNull { it.str(key) == value?.toString() }

    fun newId(): Int = nextId++

    companion object {
        /** The seed folder: stubs/server/data under the project root. */
        val dataDir: File
            get() = File(System.getProperty("basedir") ?: ".", "stubs/server/data")

        fun load(): Store {
            val collections = mutableMapOf<String, MutableList<JsonObject>>()
            dataDir.listFiles { f -> f.name.endsWith(".json") }?.sorted()?.forEach { file ->
                val root = JsonParser.parseString(file.readText()).asJsonObject
                root.entrySet().forEach { (name, value) ->
                    collections.getOrPut(name) { mutableListOf() }
                        .addAll((value as JsonArray).map { it.asJsonObject })
                }
            }
            return Store(collections)
        }
    }
}

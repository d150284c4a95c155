// Stand-in for Firebase Realtime Database (not served here): an in-memory database for the app's process.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

/**
 * Holds one tree of maps whose leaves are String, Boolean or Long. A listener gets the
 * current value at its path, posted to the main looper, and again whenever a write changes it.
 */
class FirebaseDatabase private constructor() {
    private class Registration(val path: List<String>, val listener: ValueEventListener)

    /** The tree sits under one fixed key, so the root is written like any other node. */
    private val holder = HashMap<String, Any>()
    private val registrations = mutableListOf<Registration>()
    private var pushCount = 0

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    internal fun addListener(path: List<String>, listener: ValueEventListener) {
        val registration = Registration(path, listener)
        registrations.add(registration)
        deliverLater(registration, read(path))
    }

    internal fun write(path: List<String>, value: Any?) {
        val related = registrations.filter { isPrefix(it.path, path) || isPrefix(path, it.path) }
        val before = related.map { read(it.path) }
        var node = holder
        val fullPath = listOf(ROOT) + path
        for (segment in fullPath.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            node = node[segment] as? HashMap<String, Any> ?: HashMap<String, Any>().also { node[segment] = it }
        }
        val stored = normalize(value)
        if (stored == null) node.remove(fullPath.last()) else node[fullPath.last()] = stored
        prune(holder)
        related.forEachIndexed { index, registration ->
            val after = read(registration.path)
            if (after != before[index]) deliverLater(registration, after)
        }
    }

    internal fun newKey(): String = "-%013d%06d".format(System.currentTimeMillis(), ++pushCount)

    /** A copy of the value at the path, so callers cannot change the tree. */
    private fun read(path: List<String>): Any? {
        var node: Any? = holder
        for (segment in listOf(ROOT) + path) node = (node as? Map<*, *>)?.get(segment) ?: return null
        return copy(node)
    }

    private fun deliverLater(registration: Registration, value: Any?) {
        Handler(Looper.getMainLooper()).post {
            if (registrations.contains(registration)) registration.listener.onDataChange(DataSnapshot(value))
        }
    }

    companion object {
        private const val ROOT = "/"
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        private fun isPrefix(prefix: List<String>, path: List<String>): Boolean =
            prefix.size <= path.size && path.subList(0, prefix.size) == prefix

        private fun copy(node: Any?): Any? =
            if (node is Map<*, *>) HashMap<String, Any?>().also { map ->
                node.forEach { (key, child) -> map[key as String] = copy(child) }
            } else node

        /** Maps become nodes; empty ones and nulls are no value. */
        private fun normalize(value: Any?): Any? = when (value) {
            null, is String, is Boolean, is Long -> value
            is Int -> value.toLong()
            is Map<*, *> -> toNode(value.entries.map { it.key.toString() to it.value })
            else -> throw IllegalArgumentException("Cannot store ${value.javaClass.name}: use String, Int, Long, Boolean or Map")
        }

        private fun toNode(children: List<Pair<String, Any?>>): HashMap<String, Any>? {
            val node = HashMap<String, Any>()
            for ((key, child) in children) normalize(child)?.let { node[key] = it }
            return node.ifEmpty { null }
        }

        private fun prune(node: HashMap<*, *>) {
            node.values.removeAll { it is HashMap<*, *> && run { prune(it); it.isEmpty() } }
        }
    }
}

/*
 * Replaces ObjectBox's native calls with in-memory Robolectric shadows. ShadowBoxStore gives every
 * BoxStore a fixed handle, skips the already-open check and runs transactions inline. ShadowBox
 * keeps objects in the shared stores map, keyed by store and entity class. ShadowQueryBuilder
 * turns the native condition and order calls into a QuerySpec, stored in querySpecs under the
 * handle nativeBuild returns; ShadowQuery looks that spec up through the Query's handle field and
 * filters and sorts the box's current objects on every find. ShadowPropertyQuery reads one
 * property from those results.
 */
package com.symerex.client.cache

import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.Property
import io.objectbox.query.PropertyQuery
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import java.util.WeakHashMap

/**
 * Test stand-in for ObjectBox's native layer: a small in-memory store.
 * ObjectBox serves its JVM native library for x86-64 Linux only, so on Arm the app's stores can't open in a test.
 * With io.objectbox instrumented (robolectric.properties), its native calls answer nothing; these shadows hand BoxStore
 * a handle, keep each store's objects in memory (ShadowBox) and run the queries the app builds (ShadowQueryBuilder,
 * ShadowQuery), so the app's start, caches, recents and favourites run through them alike on every machine.
 * Each test starts a new app, whose store opens on the same directory while the last test's store waits for the
 * garbage collector; ObjectBox's check for that runs finalizers while it holds the lock that they need, and can hang.
 */
@Implements(BoxStore::class, isInAndroidSdk = false)
class ShadowBoxStore {
    /**
     * Every store gets handle 1; ShadowBox tells stores apart by the BoxStore object itself, not
     * by this handle.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateWithFlatOptions(options: ByteArray, model: ByteArray): Long = 1

        /**
         * Does nothing, so a store opens even while an earlier store on the same directory has not
         * yet been collected.
         */
        @JvmStatic
        @Implementation
        fun verifyNotAlreadyOpen(canonicalPath: String) {}
    }

    /**
     * Runs the block at once on the calling thread; its changes go straight into the in-memory
     * maps, with nothing to roll back.
     */
    @Implementation
    fun runInTx(runnable: Runnable) = runnable.run()
}

/** The objects of each open store, by entity class and id. */
private val stores = WeakHashMap<BoxStore, HashMap<Class<*>, LinkedHashMap<Long, Any>>>()

/**
 * Creates the store's map and the class's map on first use, so a box nobody has put into reads as
 * empty; the WeakHashMap key lets a store's objects go once the store is collected, and callers
 * already holding the stores lock re-enter it.
 */
private fun objectsOf(box: Box<*>): LinkedHashMap<Long, Any> = synchronized(stores) {
    stores.getOrPut(box.store) { HashMap() }.getOrPut(box.entityClass) { LinkedHashMap() }
}

/**
 * Reads the field named like the property, searching the entity's class and then each superclass;
 * a field found nowhere gives null.
 */
private fun valueOf(entity: Any, property: Property<*>): Any? {
    var type: Class<*>? = entity.javaClass
    while (type != null) {
        runCatching { type!!.getDeclaredField(property.name) }.getOrNull()?.let { it.isAccessible = true; return it.get(entity) }
        type = type.superclass
    }
    return null
}

/**
 * Brings numbers, dates (as milliseconds) and booleans (1 or 0) to one Long so that equal, less
 * and greater can compare across types; anything else, a String included, gives null.
 */
private fun Any?.asLong(): Long? = when (this) {
    is Number -> toLong()
    is java.util.Date -> time
    is Boolean -> if (this) 1 else 0
    else -> null
}

@Implements(Box::class, isInAndroidSdk = false)
class ShadowBox {
    @RealObject
    lateinit var box: Box<Any>

    /** The entity's description, as the store registered it (the real one asks a native read transaction). */
    @Implementation
    fun getEntityInfo(): io.objectbox.EntityInfo<Any> = ReflectionHelpers.callInstanceMethod(box.store, "getEntityInfo",
        ReflectionHelpers.ClassParameter.from(Class::class.java, box.entityClass))

    /**
     * An id of 0 marks a new object, which gets one more than the largest id present (1 in an
     * empty box; ids 3 and 7 give 8), written back into the id field on its class or a superclass;
     * a nonzero id replaces whatever object holds it. Holding the stores lock keeps two puts from
     * taking the same id.
     */
    @Implementation
    fun put(entity: Any): Long {
        val info = box.entityInfo
        var id = info.idGetter.getId(entity)
        synchronized(stores) {
            val objects = objectsOf(box)
            if (id == 0L) {
                id = (objects.keys.maxOrNull() ?: 0L) + 1
                var type: Class<*>? = entity.javaClass
                while (type != null && runCatching { type!!.getDeclaredField(info.idProperty.name) }.isFailure) type = type.superclass
                type!!.getDeclaredField(info.idProperty.name).apply { isAccessible = true }.set(entity, id)
            }
            objects[id] = entity
        }
        return id
    }

    /**
     * Puts one by one in iteration order, so new objects get consecutive ids.
     */
    @Implementation
    fun put(entities: Collection<Any>) = entities.forEach { put(it) }

    @Implementation
    fun get(id: Long): Any? = synchronized(stores) { objectsOf(box)[id] }

    @Implementation
    fun getAll(): List<Any> = synchronized(stores) { objectsOf(box).values.toList() }

    @Implementation
    fun count(): Long = synchronized(stores) { objectsOf(box).size.toLong() }

    @Implementation
    fun remove(id: Long): Boolean = synchronized(stores) { objectsOf(box).remove(id) != null }

    /**
     * Goes by the entity's id, so whatever object holds that id is removed, not only this
     * instance.
     */
    @Implementation
    fun remove(entity: Any): Boolean = remove(box.entityInfo.idGetter.getId(entity))

    @Implementation
    fun remove(entities: Collection<Any>) = entities.forEach { remove(it) }

    /**
     * Clears only this entity class in this store.
     */
    @Implementation
    fun removeAll() = synchronized(stores) { objectsOf(box).clear() }
}

/** A condition of a query: one property against a value, or two conditions joined. */
private class Condition(val propertyId: Int, val op: String, var value: Any?, val caseSensitive: Boolean = true) {
    /**
     * Set only on a joined condition, whose own property id and value are never read.
     */
    var left: Condition? = null
    var right: Condition? = null
    var or = false

    fun matches(entity: Any, properties: Array<out Property<*>>): Boolean {
        // A joined condition evaluates its two sides with || or && and their short-circuiting;
        // otherwise the property is looked up by id, and first throws if the entity has none with
        // that id.
        left?.let { return if (or) it.matches(entity, properties) || right!!.matches(entity, properties) else it.matches(entity, properties) && right!!.matches(entity, properties) }
        val actual = valueOf(entity, properties.first { it.id == propertyId })
        // equal compares two Strings as text, folding case when caseSensitive is false, and
        // anything else as Longs through asLong; less and greater are false when the entity's
        // value gives no Long; any other op throws.
        return when (op) {
            "equal" -> if (actual is String && value is String) actual.equals(value as String, !caseSensitive) else actual.asLong() == value.asLong()
            "contains" -> actual is String && actual.contains(value as String, !caseSensitive)
            "less" -> actual.asLong()?.let { it < value.asLong()!! } ?: false
            "greater" -> actual.asLong()?.let { it > value.asLong()!! } ?: false
            else -> throw UnsupportedOperationException(op)
        }
    }

    /**
     * Replaces the value of every condition on that property, down through joins; it matches by
     * property id alone, so several conditions on one property all take the new value.
     */
    fun setParameter(id: Int, newValue: Any) {
        if (propertyId == id) value = newValue
        left?.setParameter(id, newValue)
        right?.setParameter(id, newValue)
    }
}

/** What a built query holds: its conditions (all must hold) and its order. */
private class QuerySpec(val conditions: List<Condition>, val order: List<Pair<Int, Boolean>>)

/**
 * Built specs by query handle; nothing is removed, so size + 1 in nativeBuild never repeats a
 * handle.
 */
private val querySpecs = HashMap<Long, QuerySpec>()

@Implements(QueryBuilder::class, isInAndroidSdk = false)
class ShadowQueryBuilder {
    /**
     * Conditions by the handle returned to QueryBuilder; a join removes its two parts, so those
     * left at build time are the top-level ones, all of which must hold.
     */
    private val conditions = LinkedHashMap<Long, Condition>()
    private val order = ArrayList<Pair<Int, Boolean>>()
    /**
     * Counts per builder from 0, so a builder's first condition gets handle 1.
     */
    private var lastHandle = 0L

    private fun add(condition: Condition): Long {
        val handle = ++lastHandle
        conditions[handle] = condition
        return handle
    }

    /**
     * Every builder gets native handle 1; the shadow keeps its state in its own fields instead.
     */
    @Implementation
    protected fun nativeCreate(storeHandle: Long, entityName: String): Long = 1

    @Implementation
    protected fun nativeEqual(handle: Long, propertyId: Int, value: String?, caseSensitive: Boolean): Long =
        add(Condition(propertyId, "equal", value, caseSensitive))

    @Implementation
    protected fun nativeEqual(handle: Long, propertyId: Int, value: Long): Long = add(Condition(propertyId, "equal", value))

    @Implementation
    protected fun nativeContains(handle: Long, propertyId: Int, value: String, caseSensitive: Boolean): Long =
        add(Condition(propertyId, "contains", value, caseSensitive))

    /**
     * unsigned is ignored here and in nativeGreater: values compare as signed Longs.
     */
    @Implementation
    protected fun nativeLess(handle: Long, propertyId: Int, value: Long, unsigned: Boolean): Long = add(Condition(propertyId, "less", value))

    @Implementation
    protected fun nativeGreater(handle: Long, propertyId: Int, value: Long, unsigned: Boolean): Long = add(Condition(propertyId, "greater", value))

    @Implementation
    protected fun nativeCombine(handle: Long, first: Long, second: Long, or: Boolean): Long {
        // A join holds no property or value; for example, conditions 1 and 2 combined with or
        // become handle 3, and 1 and 2 leave the top-level set.
        val joined = Condition(0, "join", null).apply { left = conditions.remove(first); right = conditions.remove(second); this.or = or }
        return add(joined)
    }

    @Implementation
    protected fun nativeOrder(handle: Long, propertyId: Int, flags: Int) {
        // Each call appends a sort key, descending when the flags carry QueryBuilder.DESCENDING;
        // the first call is the primary key.
        order.add(propertyId to (flags and QueryBuilder.DESCENDING != 0))
    }

    @Implementation
    protected fun nativeBuild(handle: Long): Long = synchronized(querySpecs) {
        // Handles start at 1 and grow by one per build across all builders; the spec copies both
        // lists, so later builder calls leave a built query unchanged.
        val queryHandle = querySpecs.size + 1L
        querySpecs[queryHandle] = QuerySpec(conditions.values.toList(), order.toList())
        queryHandle
    }
}

@Implements(Query::class, isInAndroidSdk = false)
class ShadowQuery {
    @RealObject
    lateinit var query: Query<Any>

    private val box: Box<Any> get() = ReflectionHelpers.getField(query, "box")
    /**
     * The Query's own handle field ties it to its spec; a handle with no spec fails on !!.
     */
    private val spec: QuerySpec get() = synchronized(querySpecs) { querySpecs[ReflectionHelpers.getField<Long>(query, "handle")]!! }

    @Implementation
    fun find(): List<Any> {
        val properties = box.entityInfo.allProperties
        val spec = spec
        // The objects are copied under the lock and filtered outside it; every top-level condition
        // must match.
        var found = synchronized(stores) { objectsOf(box).values.toList() }.filter { entity -> spec.conditions.all { it.matches(entity, properties) } }
        // Stable sorts run from the last key to the first, so the first key ends up primary and
        // later keys only break ties; order by a then b sorts by b, then by a.
        for ((propertyId, descending) in spec.order.reversed()) {
            val property = properties.first { it.id == propertyId }
            // Null values sort first ascending and last descending, since reversed() flips the
            // whole comparator.
            val comparator = compareBy<Any, Comparable<Any>?>(nullsFirst()) { valueOf(it, property) as Comparable<Any>? }
            found = found.sortedWith(if (descending) comparator.reversed() else comparator)
        }
        return found
    }

    /** One page of the results: [limit] of them (0: all) after the first [offset]. */
    @Implementation
    fun find(offset: Long, limit: Long): List<Any> = find().drop(offset.toInt()).let { if (limit == 0L) it else it.take(limit.toInt()) }

    @Implementation
    fun findFirst(): Any? = find().firstOrNull()

    /**
     * Two or more results throw; none gives null.
     */
    @Implementation
    fun findUnique(): Any? = find().let { if (it.size > 1) throw io.objectbox.exception.NonUniqueResultException("${it.size} results") else it.firstOrNull() }

    @Implementation
    fun findIds(): LongArray = find().map { box.entityInfo.idGetter.getId(it) }.toLongArray()

    @Implementation
    fun count(): Long = find().size.toLong()

    /**
     * Finds the ids first and then removes each through the Box (ShadowBox.remove), returning how
     * many matched.
     */
    @Implementation
    fun remove(): Long {
        val ids = findIds()
        ids.forEach { box.remove(it) }
        return ids.size.toLong()
    }

    /**
     * Sets the value on conditions by property id; entityId and alias are ignored, so an alias
     * cannot single out one of several conditions on the same property.
     */
    @Implementation
    protected fun nativeSetParameter(handle: Long, entityId: Int, propertyId: Int, alias: String?, value: String) =
        spec.conditions.forEach { it.setParameter(propertyId, value) }

    @Implementation
    protected fun nativeSetParameter(handle: Long, entityId: Int, propertyId: Int, alias: String?, value: Long) =
        spec.conditions.forEach { it.setParameter(propertyId, value) }
}

@Implements(PropertyQuery::class, isInAndroidSdk = false)
class ShadowPropertyQuery {
    @RealObject
    lateinit var propertyQuery: PropertyQuery

    /**
     * Runs the underlying query (ShadowQuery.find) and keeps the property's non-null values in
     * query order, duplicates included; a non-String value fails the cast.
     */
    @Implementation
    fun findStrings(): Array<String> {
        val query: Query<Any> = ReflectionHelpers.getField(propertyQuery, "query")
        val property: Property<*> = ReflectionHelpers.getField(propertyQuery, "property")
        return query.find().mapNotNull { valueOf(it, property) as String? }.toTypedArray()
    }
}

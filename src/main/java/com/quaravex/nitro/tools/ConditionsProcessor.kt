/*
 * Evaluates a rule set of property conditions and tells an observer whenever the combined result
 * flips. The constructor reads the union flag and the all and any condition lists from the rules
 * map, and parses each entry through Condition.of. It then attaches a change listener to each
 * condition's property and evaluates once. Each property update reevaluates both groups, and
 * setReached notifies the observer only when the reached value changes. The remove and setup
 * methods detach and reattach the listeners, and a flag makes repeated calls do nothing.
 */
package com.quaravex.nitro.tools

import com.quaravex.nitro.interfaces.Observing
import java.util.Collections

class ConditionsProcessor internal constructor(
    rules: Map<String, Any>,
    private var observer: ConditionsObserver?
) {
    companion object {
        private const val KEY_UNION = "union"
        private const val KEY_CONDITIONS = "conditions"
        private const val KEY_ALL = "all"
        private const val KEY_ANY = "any"

        private const val KEY_PROPERTY = "property"
        private const val KEY_CONDITION = "condition"
        private const val KEY_VALUE = "value"
    }

    private val union: Boolean
    private val conditions: Map<String, Any>
    private var allConditions: Set<Condition<*>>
    private var anyConditions: Set<Condition<*>>

    private var reachedValue = false
    val reached: Boolean
        get() = reachedValue

    private var propertyObserversIsAttached = false

    /**
     * Rules must contain a conditions map, while missing all or any lists become empty sets.
     * Observers are attached before the first check. Because reachedValue starts false, a first
     * result of true notifies the observer during construction, but false does not.
     */
    init {
        @Suppress("UNCHECKED_CAST")
        this.union = Utils.getBooleanValue(rules[KEY_UNION], false)
        @Suppress("UNCHECKED_CAST")
        this.conditions = rules[KEY_CONDITIONS] as Map<String, Any>
        @Suppress("UNCHECKED_CAST")
        this.allConditions = parseConditions(this.conditions[KEY_ALL] as List<Map<String, Any>>?) ?: Collections.emptySet()
        @Suppress("UNCHECKED_CAST")
        this.anyConditions = parseConditions(this.conditions[KEY_ANY] as List<Map<String, Any>>?) ?: Collections.emptySet()

        setupPropertyObservers()

        checkConditions()
    }

    private fun parseConditions(conditions: List<Map<String, Any>>?): Set<Condition<*>>? =
        conditions?.let { conditionsList ->
            conditionsList.map { condition -> Condition.of(condition) }
                .filterNot { it == Condition.Unsupported }
                .toSet()
        }

    private fun checkConditions() {
        val allValid = allConditions.all { it.isTrue() }
        // Both empty groups count as satisfied, so with union off an empty group alone makes
        // reached true. Example: all = {x > 5}, any = {} and x = 3 give allValid false and
        // anyValid true, so union yields false and non-union yields true.
        val anyValid = anyConditions.isEmpty() || anyConditions.any { it.isTrue() }

        // union requires both groups to hold, otherwise one of them is enough
        val reached = if (union) {
            allValid && anyValid
        } else {
            allValid || anyValid
        }

        setReached(reached)
    }

    private fun setReached(reachedValue: Boolean) {
        if (this.reachedValue != reachedValue) {
            this.reachedValue = reachedValue
            observer?.onConditionsValueChanged(reachedValue)
        }
    }

    fun removePropertyObservers() {
        if (propertyObserversIsAttached) {
            allConditions.forEach {
                it.property?.removeObserver(this)
            }
            anyConditions.forEach {
                it.property?.removeObserver(this)
            }

            propertyObserversIsAttached = false
        }
    }

    fun setupPropertyObservers() {
        if (!propertyObserversIsAttached) {
            observeProperties(allConditions)
            observeProperties(anyConditions)

            propertyObserversIsAttached = true
        }
    }

    /**
     * The cast lets one Observing listener be registered per condition with this processor as
     * owner, which is what removePropertyObservers passes when removing them. Conditions without a
     * property get no listener.
     */
    private fun observeProperties(properties: Set<Condition<*>>?) {
        properties?.forEach { condition ->
            (condition.property as Property<Any?>?)?.onChanged(this, object : Observing<Any?> {
                override fun onUpdate(newValue: Any?) {
                    checkConditions()
                }
            })
        }
    }

    interface ConditionsObserver {
        fun onConditionsValueChanged(reached: Boolean)
    }

    sealed class Condition<out T : Any> constructor(val value: T) {
        companion object {
            /**
             * The property, condition and value entries must be strings, or the casts throw.
             * Numeric operators parse value with toLong, so non-numeric text throws here. A
             * leading % makes the rest the divider: "%3" with value "1" holds for 4 or 7. Other
             * operators are logged and yield Unsupported, which parseConditions drops.
             */
            fun of(conditionData: Map<String, Any>): Condition<*> {
                val dependantOnProperty = conditionData[KEY_PROPERTY] as String
                val condition = conditionData[KEY_CONDITION] as String
                val value = conditionData[KEY_VALUE] as String

                val conditionParsed = when (condition) {
                    "==" -> Equals(false, value)
                    "!=" -> Equals(true, value)
                    ">" -> GreaterThen(false, value)
                    ">=" -> GreaterThen(true, value)
                    "<" -> LessThen(false, value)
                    "<=" -> LessThen(true, value)
                    else -> {
                        if (condition.startsWith("%")) {
                            val divider = condition.substring(condition.indexOf("%") + 1).toLong()
                            ModulusBy(divider, value)
                        } else {
                            LoggerManager.error("Unsupported condition: %s", condition)
                            Unsupported
                        }
                    }
                }

                conditionParsed.property = Utils.getDependsOnProperty(dependantOnProperty)

                return conditionParsed
            }
        }

        var property: Property<*>? = null
            private set

        abstract fun isTrue(): Boolean

        class Equals(
            private val not: Boolean,
            value: String
        ) : Condition<String>(value) {

            override fun isTrue(): Boolean {
                // The comparison is case sensitive on the property's string form. A missing
                // property or value gives false, which the != form turns into true.
                val result = property?.value()?.toString()?.equals(value, false) ?: false
                return if (not) !result else result
            }
        }

        class GreaterThen(
            private val orEqual: Boolean,
            value: String
        ) : Condition<Long>(value.toLong()) {

            override fun isTrue(): Boolean {
                // The value is converted through its string form, so null makes the condition
                // false and non-numeric text throws NumberFormatException.
                val currentLong = property?.value()?.toString()?.toLong() ?: return false
                return if (orEqual) {
                    currentLong >= value
                } else {
                    currentLong > value
                }
            }
        }

        class LessThen(
            private val orEqual: Boolean,
            value: String
        ) : Condition<Long>(value.toLong()) {

            override fun isTrue(): Boolean {
                val currentLong = property?.value()?.toString()?.toLong() ?: return false
                return if (orEqual) {
                    currentLong <= value
                } else {
                    currentLong < value
                }
            }
        }

        class ModulusBy(
            private val divider: Long,
            value: String
        ) : Condition<Long>(value.toLong()) {

            override fun isTrue(): Boolean {
                val currentValue = property?.value()?.toString()?.toLong() ?: return false
                // Kotlin's % keeps the dividend's sign, so -4 % 3 is -1 and does not match a value
                // of 2. A divider of 0 throws ArithmeticException.
                return (currentValue % divider) == value
            }
        }

        object Unsupported : Condition<Unit>(Unit) {
            override fun isTrue(): Nothing {
                throw UnsupportedOperationException()
            }
        }
    }
}

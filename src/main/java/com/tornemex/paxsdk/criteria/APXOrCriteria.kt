package com.tornemex.paxsdk.criteria

/** The items that match any of the given criteria. */
class APXOrCriteria(private val criteria: List<APXCriteria>) : APXCriteria() {
    override fun condition() =
        if (criteria.isEmpty()) "0" else criteria.joinToString(" OR ") { "(${it.condition()})" }

    override fun arguments() = criteria.flatMap { it.arguments() }
}

package util

/**
 * A host is the same as the domain when it equals it or is one of its subdomains, ignoring case.
 */
object HostChecker {
    fun isSameHost(host: String?, domain: String): Boolean =
        host != null && (host.equals(domain, true) || host.endsWith(".$domain", true))
}

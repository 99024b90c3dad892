package kd.bos.url;

/**
 * Stand-in for the host platform's URL service: the domain URL is the system property
 * {@code kd.domainContextUrl}, by default a localhost URL.
 */
public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domainContextUrl", "http://localhost:8080/ierp");
    }
}

/*
 * Detects a host's operating system from uname output and picks the icon for host and group rows.
 * parseOS uses OSModel to split the output into a distribution line and a kernel line, then
 * matches the lowercase marker words of OsModelType against them. SupportedOS maps stored OS names
 * onto OsModelType. getIcon ignores the type and returns the shared default.
 */
package com.server.auditor.ssh.client.hostinfo;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.OSModel;

import java.util.Locale;

/**
 * Host OS types, as detected from a host's uname output or sent by the server, and the icons for
 * host and group rows.
 */
public class HostIconFactory {

    /**
     * Each icon holds two drawables; HostIconId defines how they are used.
     */
    public static final HostIconId DEFAULT_ICON = new HostIconId(R.drawable.ic_host_standart_green, R.drawable.ic_host);
    public static final HostIconId GROUP_HOST_DEFAULT_ICON = new HostIconId(R.drawable.ic_host_group, R.drawable.ic_host_group);

    /**
     * Stored in host_os and sent to the server as os_name by name. Each type lists the words that
     * identify it in the uname output; none means not detected.
     */
    public enum OsModelType {
        none(),
        ubuntu("ubuntu"),
        debian("debian"),
        raspbian("raspbian"),
        fedora("fedora"),
        centos("centos"),
        redhat("red hat", "redhat", "rhel"),
        suse("suse", "sles"),
        arch("arch linux"),
        gentoo("gentoo"),
        freebsd("freebsd"),
        openbsd("openbsd"),
        netbsd("netbsd"),
        macos("darwin", "mac os"),
        windows("windows", "cygwin", "mingw"),
        linux("linux");

        /**
         * Markers are matched as substrings of a lowercased line. none has no markers, so it is
         * never matched.
         */
        private final String[] mMarkers;

        OsModelType(String... markers) {
            mMarkers = markers;
        }
    }

    /**
     * OS names that older versions stored in host_os, each with the type that replaces it.
     */
    public enum SupportedOS {
        Unknown(OsModelType.none),
        Linux(OsModelType.linux),
        Ubuntu(OsModelType.ubuntu),
        Debian(OsModelType.debian),
        Fedora(OsModelType.fedora),
        CentOS(OsModelType.centos),
        RedHat(OsModelType.redhat),
        Suse(OsModelType.suse),
        FreeBSD(OsModelType.freebsd),
        OpenBSD(OsModelType.openbsd),
        MacOS(OsModelType.macos),
        Windows(OsModelType.windows);

        private final OsModelType mOsModelType;

        SupportedOS(OsModelType osModelType) {
            mOsModelType = osModelType;
        }

        public OsModelType getOsModelType() {
            return mOsModelType;
        }
    }

    /**
     * The distribution line is tried before the kernel line, and types in declaration order, so a
     * distribution wins over plain linux. Unknown output gives none.
     */
    public static OsModelType parseOS(String output) {
        OSModel osModel = new OSModel(output);
        String[] lines = {osModel.getDistr(), osModel.getKernel()};
        for (String line : lines) {
            // Locale.US keeps lowercasing the same whatever the device language. A null line
            // becomes empty and matches nothing.
            String text = line == null ? "" : line.toLowerCase(Locale.US);
            for (OsModelType type : OsModelType.values()) {
                for (String marker : type.mMarkers) {
                    // The first substring hit wins. Example: a distribution line Red Hat
                    // Enterprise Linux gives redhat before linux is tried, a missing distribution
                    // with kernel Linux gives linux, and kernel Darwin gives macos.
                    if (text.contains(marker)) {
                        return type;
                    }
                }
            }
        }
        return OsModelType.none;
    }

    /**
     * No art per OS type exists, so every type shows the default host icon.
     */
    public static HostIconId getIcon(OsModelType osModelType) {
        return DEFAULT_ICON;
    }
}

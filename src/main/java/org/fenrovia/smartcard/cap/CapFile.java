/*
 * Reads a Java Card CAP archive: every entry whose file name ends in .cap is stored under that
 * name without the extension, whatever folder it is in. The constructor then takes the package AID
 * from the Header component and the class AIDs, in order, from the optional Applet component.
 * toBinary joins the stored components in LOAD_ORDER and skips any that are absent, so components
 * with other names are never output.
 */
package org.fenrovia.smartcard.cap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Java Card CAP file: a ZIP of components.
 */
public class CapFile {

    /** Components in load order, Descriptor last. Debug is never loaded. */
    private static final String[] LOAD_ORDER = {"Header", "Directory", "Import", "Applet", "Class", "Method",
        "StaticField", "Export", "ConstantPool", "RefLocation", "Descriptor"};

    private final Map<String, Binary> components = new HashMap<>();

    public Binary packageAID;
    public Arr<Binary> classAIDs = new Arr<>();

    public CapFile(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                // Only the part after the last '/' counts, so pkg/javacard/Header.cap is kept as
                // Header, and a later entry with the same name replaces an earlier one.
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (!e.isDirectory() && name.endsWith(".cap")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        Binary bin = Binary.Bin();
                        for (byte b : in.readAllBytes()) bin.add(b);
                        components.put(name.substring(0, name.length() - 4), bin);
                    }
                }
            }
        } catch (IOException e) {
            throw new Ex("CapFile: " + e.getMessage());
        }

        Binary header = components.get("Header");
        Ex.MUST(header != null && header.size() > 12, "CapFile: no Header component");
        // tag, size, magic, versions, flags, package versions, then AID length at 12
        int aidLen = header.get(12);
        Ex.MUST(header.size() >= 13 + aidLen, "CapFile: wrong Header component");
        packageAID = header.slice(13, aidLen);

        Binary applet = components.get("Applet");
        if (applet != null) {
            Ex.MUST(applet.size() >= 4, "CapFile: wrong Applet component");
            // Byte 3 holds the applet count and entries start at 4. Each entry is a length byte,
            // the AID and a two-byte offset, so an AID of 5 bytes moves pos by 8.
            int pos = 4;
            for (int i = 0; i < applet.get(3); i++) {
                int len = applet.get(pos);
                classAIDs.add(applet.slice(pos + 1, len));
                // AID length, AID, install method offset
                pos += 1 + len + 2;
            }
        }
    }

    /**
     * @return the components joined in load order
     */
    public Binary toBinary(boolean withDescriptor) {
        Binary bin = Binary.Bin();
        for (String name : LOAD_ORDER) {
            Binary c = components.get(name);
            // Descriptor is appended last, and only when withDescriptor is true.
            if (c != null && (withDescriptor || !name.equals("Descriptor"))) {
                bin.add(c);
            }
        }
        return bin;
    }
}

/* A storage crate ("Lagerkiste", "Storage Crate") and the "N x Item" contents lines of its tooltip; null for other items. */
package dev.sydetor.market;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class StorageCrateParser {
    /**
     * Unicode case-insensitive find, so the name needs only to contain "Lagerkiste", "storage
     * crate" or "storagecrate" somewhere.
     */
    private static final Pattern CRATE = Pattern.compile("(?iu)lagerkiste|storage ?crate");
    /**
     * Accepts lines such as "12 x Stone" or "12x Stone". Whitespace is required after the x, so
     * "12 xStone" is not a contents line.
     */
    private static final Pattern CONTENT = Pattern.compile("^\\s*(\\d+)\\s*x\\s+(.+)$", Pattern.CASE_INSENSITIVE);

    private StorageCrateParser() {}

    public static MarketModels.StorageCrateSnapshot parse(String name, List<String> tooltipLines) {
        if (!CRATE.matcher(MarketText.plain(name)).find()) return null;
        List<String> contents = new ArrayList<>();
        for (String line : tooltipLines) {
            var matcher = CONTENT.matcher(MarketText.plain(line));
            // Each match is rewritten as "12x Stone", so different spacing in the tooltip gives
            // the same line.
            if (matcher.matches()) contents.add(matcher.group(1) + "x " + matcher.group(2));
        }
        // The crate fingerprint is the lowercased plain name. The contents fingerprint hashes the
        // sorted lines, so tooltip order does not change it.
        return new MarketModels.StorageCrateSnapshot(MarketText.plain(name), List.copyOf(contents),
                "CRATE|" + MarketText.key(name), Fingerprint.hash(String.join("|", contents.stream().sorted().toList())));
    }
}

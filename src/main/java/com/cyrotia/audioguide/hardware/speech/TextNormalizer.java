/*
 * Turns POI text into a form for speech: it strips HTML through CommonUtils and removes
 * parenthesised spans, drops apostrophes, rewrites a fixed set of words with apostrophe stress
 * marks, and expands common abbreviations. normalize is the entry point and applies these steps in
 * that order.
 */
package com.cyrotia.audioguide.hardware.speech;

import com.cyrotia.utils.CommonUtils;

public final class TextNormalizer {
    private static String removeApostrophes(String text) {
        return text.replace("'", "");
    }

    private static String correctStress(String text) {
        return text.replaceAll("замок", "заа'мок")
                .replaceAll("замка", "заа'мка")
                .replaceAll(" Полка$", " Палкаа")
                .replaceAll("запад", "заа'пад")
                .replaceAll("-на-Крови$", "-на-Кровии'")
                .replaceAll("Александринский театр", "Александриинский театр")
                .replaceAll("Белозерских", "Бело-зе'рских")
                .replaceAll("Александровская колонна", "Алекса'ндровская колонна")
                .replaceAll("Стрелка Васильевского Острова", "Стрелка Васии'льивского Оо'строва")
                .replaceAll("Таврический", "Таврии'ческий")
                .replaceAll("Меншиковский дворец", "Ме'ньшиковский дворец");
    }

    private static String expandAbbreviations(String text) {
        // The patterns are case-sensitive regexes that need a leading space, so an abbreviation at
        // the very start of the text stays as written; "Дом им. Петра" becomes "Дом имени Петра".
        return text.replaceAll(" им\\.", " имени")
                .replaceAll("А\\. С\\. Пушкину", "Александру Сергеевичу Пушкину")
                .replaceAll("С\\. М\\. Кирова", "Сергея Мироновича Кирова")
                .replaceAll(" пр\\.", " проспект")
                .replaceAll(" ул\\.", " улица")
                .replaceAll(" кв\\. м\\.", " квадратных метров")
                .replaceAll(" тыс\\.", " тысяч");
    }

    private static String stripParentheses(String str) {
        // The lazy (.*?) ends each removed span at the first closing bracket after an opening one.
        return str != null && !str.isEmpty() ? CommonUtils.stripHtml(str).replaceAll("\\(.*?\\)", "") : str;
    }

    public static String normalize(String text) {
        if (text.length() < 100) {
            new StringBuilder("text: [").append(text).append("]");
        }

        // Apostrophes are removed before correctStress runs, so the only apostrophes left in the
        // spoken text are the stress marks that correctStress inserts.
        String stressedText = correctStress(removeApostrophes(stripParentheses(text)));
        String result = expandAbbreviations(stressedText);
        result.length();
        return result;
    }
}

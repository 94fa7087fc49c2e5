/*
 * Supplies fixed JSON text for three kinds of client configuration: navigation channels, a grid of
 * shortcut entries, and a list of search engines with one marked as default. Each static method
 * asks BrowserFlavor which flavor is running and returns one of several literal documents. The
 * conditions are checked in a fixed order, so the first match wins and the final return covers
 * every other flavor. The class has no fields, and the methods take no arguments and depend only
 * on BrowserFlavor's answers. Callers get raw strings and must parse them as JSON themselves.
 */
package com.veltetor;

import com.veltetor.utils.BrowserFlavor;

/**
 * Serves only as a namespace for static lookups. Each returned value is built purely from string
 * literals joined with +, so Java treats it as a compile-time constant, interns it and returns the
 * same String instance on every call with no concatenation at run time. Adding any non-constant
 * piece to one of these expressions would turn it into a runtime build.
 */
public class DefaultConfigs {
    /**
     * Returns the navigation channels as a JSON object holding a data array and a version string.
     * Each entry has channelType, iconUrl, selectIconUrl, text, jumpType and url. In every branch
     * only the first entry sets channelType, and the jumpType numbers are what tell the entries
     * apart. Which of the three documents comes back depends only on the BrowserFlavor checks
     * below, evaluated in order.
     */
    public static String getNavChannels() {
        // The three predicates share one branch, so those flavors get an identical document. This
        // test comes before isDaohangFlavor, so a build for which both were true would still get
        // this branch. This document opens with "{" and no newline, unlike the fallback, and JSON
        // parsers ignore that whitespace difference.
        if (BrowserFlavor.isOemBrowser() || BrowserFlavor.isUnnamedFlavor() || BrowserFlavor.isJsBrowser()) {
            // Four entries with jumpType 2, 4, 5 and 12, in that order. Only the second entry has
            // an iconUrl, and it is written with plain slashes. The version string is the same
            // literal as in the isDaohangFlavor branch.
            return "{" +

                    "\t\t\"data\": [\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"toutiao\",\n" +
                    "\t\t\t\t\"iconUrl\": \"\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"首页\",\n" +
                    "\t\t\t\t\"jumpType\": 2,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t},\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"\",\n" +
                    "\t\t\t\t\"iconUrl\": \"http://admin.portal.example/pic/logo/0b0d945cc1f88b158931d76a0028deea20191104182532.png\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"视频\",\n" +
                    "\t\t\t\t\"jumpType\": 4,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t},\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"\",\n" +
                    "\t\t\t\t\"iconUrl\": \"\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"小视频\",\n" +
                    "\t\t\t\t\"jumpType\": 5,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t},\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"\",\n" +
                    "\t\t\t\t\"iconUrl\": \"\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"我的\",\n" +
                    "\t\t\t\t\"jumpType\": 12,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t}\n" +
                    "\t\t],\n" +
                    "\t\t\"version\": \"1574128683\"\n" +
                    "\t}";
        } else if (BrowserFlavor.isDaohangFlavor()) {
            // Same four entries, order and version as the previous branch. The only content
            // difference is that every iconUrl here is empty. Because the two are separate
            // literals, a change to one does not reach the other.
            return "{" +
                    "\t\t\"data\": [\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"toutiao\",\n" +
                    "\t\t\t\t\"iconUrl\": \"\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"首页\",\n" +
                    "\t\t\t\t\"jumpType\": 2,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t},\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"\",\n" +
                    "\t\t\t\t\"iconUrl\": \"\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"视频\",\n" +
                    "\t\t\t\t\"jumpType\": 4,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t},\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"\",\n" +
                    "\t\t\t\t\"iconUrl\": \"\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"小视频\",\n" +
                    "\t\t\t\t\"jumpType\": 5,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t},\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"channelType\": \"\",\n" +
                    "\t\t\t\t\"iconUrl\": \"\",\n" +
                    "\t\t\t\t\"selectIconUrl\": \"\",\n" +
                    "\t\t\t\t\"text\": \"我的\",\n" +
                    "\t\t\t\t\"jumpType\": 12,\n" +
                    "\t\t\t\t\"url\": \"\"\n" +
                    "\t\t\t}\n" +
                    "\t\t],\n" +
                    "\t\t\"version\": \"1574128683\"\n" +
                    "\t}";
        }
        // Returned for any flavor that matched none of the predicates above. It lists five entries
        // with jumpType 2, 4, 12, 5 and 11, so the order differs from the other branches, there is
        // an extra entry with jumpType 11, and the version value is different. Its icon URLs are
        // written as \\/ in the Java source, which puts \/ in the JSON text. A JSON parser reads
        // that as a plain slash, so the parsed value equals the unescaped form used in the first
        // branch.
        return "{\n" +

                "\t\t\"data\": [{\n" +
                "\t\t\t\"channelType\": \"toutiao\",\n" +
                "\t\t\t\"iconUrl\": \"\",\n" +
                "\t\t\t\"selectIconUrl\": \"\",\n" +
                "\t\t\t\"text\": \"首页\",\n" +
                "\t\t\t\"jumpType\": 2,\n" +
                "\t\t\t\"url\": \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"channelType\": \"\",\n" +
                "\t\t\t\"iconUrl\": \"http:\\/\\/admin.portal.example\\/pic\\/logo\\/0b0d945cc1f88b158931d76a0028deea20191104182532.png\",\n" +
                "\t\t\t\"selectIconUrl\": \"\",\n" +
                "\t\t\t\"text\": \"视频\",\n" +
                "\t\t\t\"jumpType\": 4,\n" +
                "\t\t\t\"url\": \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"channelType\": \"\",\n" +
                "\t\t\t\"iconUrl\": \"\",\n" +
                "\t\t\t\"selectIconUrl\": \"\",\n" +
                "\t\t\t\"text\": \"我的\",\n" +
                "\t\t\t\"jumpType\": 12,\n" +
                "\t\t\t\"url\": \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"channelType\": \"\",\n" +
                "\t\t\t\"iconUrl\": \"http:\\/\\/admin.portal.example\\/pic\\/logo\\/0b0d945cc1f88b158931d76a0028deea20191104182409.png\",\n" +
                "\t\t\t\"selectIconUrl\": \"\",\n" +
                "\t\t\t\"text\": \"小视频\",\n" +
                "\t\t\t\"jumpType\": 5,\n" +
                "\t\t\t\"url\": \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"channelType\": \"\",\n" +
                "\t\t\t\"iconUrl\": \"\",\n" +
                "\t\t\t\"selectIconUrl\": \"\",\n" +
                "\t\t\t\"text\": \"领现金\",\n" +
                "\t\t\t\"jumpType\": 11,\n" +
                "\t\t\t\"url\": \"\"\n" +
                "\t\t}],\n" +
                "\t\t\"version\": \"1572863163\"\n" +
                "\t}";
    }

    /**
     * Returns the shortcut grid as JSON, with a data array of entries and a trailing "v" string.
     * Two entry layouts appear. The first and last branches nest the target in a jump object with
     * type, loginStatus and url. The isDaohangFlavor branch puts url and a jumpType field directly
     * on each entry and omits rowsCount. A parser that reads only one of these layouts finds no
     * target data in the other.
     */
    public static String getAppListJson() {
        // The same three flavors share this branch as in getNavChannels, and the order of checks
        // again makes this branch win over isDaohangFlavor if both were true. All seven of its
        // entries reappear in the final document with the same id strings, so an id names one
        // shortcut across these two branches.
        if (BrowserFlavor.isOemBrowser() || BrowserFlavor.isUnnamedFlavor() || BrowserFlavor.isJsBrowser()) {
            // rowsCount is the literal 1 while the data array holds seven entries, so the field
            // does not follow the array length. Every jump uses type 2001 with loginStatus 2
            // except the last entry, which uses type 3001. isLocked is 1 on five entries and 0 on
            // two. In the last entry isLocked comes before title, a key-order difference that JSON
            // object parsing ignores.
            return "{\n" +
                    "\t\"rowsCount\": 1,\n" +
                    "\t\"data\": [\n" +
                    "\t\t{\n" +
                    "\t\t\t\"id\": \"5b611f3cc889cff2c91193e8336c0830\",\n" +
                    "\t\t\t\"title\": \"京 东\",\n" +
                    "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/15adce1ef9544f27ffaf92b10cf15bf520200228155226.png\",\n" +
                    "\t\t\t\"isLocked\": 1,\n" +
                    "\t\t\t\"iconType\": 0,\n" +
                    "\t\t\t\"scriptType\": 0,\n" +
                    "\t\t\t\"scriptDownUrl\": \"\",\n" +
                    "\t\t\t\"scriptFileMd5\": \"\",\n" +
                    "\t\t\t\"jump\": {\n" +
                    "\t\t\t\t\"type\": 2001,\n" +
                    "\t\t\t\t\"loginStatus\": 2,\n" +
                    "\t\t\t\t\"url\": \"http://union-click.jd.com/jdc?d=vNdrwC\"\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"id\": \"06404c8579f6f292a79d2a0d85c4da14\",\n" +
                    "\t\t\t\"title\": \"搜 索\",\n" +
                    "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/07ba29b4372524f89bd3b060ad8b129f20200228155226.png\",\n" +
                    "\t\t\t\"isLocked\": 1,\n" +
                    "\t\t\t\"iconType\": 0,\n" +
                    "\t\t\t\"scriptType\": 0,\n" +
                    "\t\t\t\"scriptDownUrl\": \"\",\n" +
                    "\t\t\t\"scriptFileMd5\": \"\",\n" +
                    "\t\t\t\"jump\": {\n" +
                    "\t\t\t\t\"type\": 2001,\n" +
                    "\t\t\t\t\"loginStatus\": 2,\n" +
                    "\t\t\t\t\"url\": \"http://m.portal.example/mz.htm\"\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"id\": \"ea7f627449b912a8e7adfdb6f1fa26ca\",\n" +
                    "\t\t\t\"title\": \"58招聘\",\n" +
                    "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/7ffa2db9933c71d11b4287ff2ee171b120200323143829.png\",\n" +
                    "\t\t\t\"isLocked\": 0,\n" +
                    "\t\t\t\"iconType\": 0,\n" +
                    "\t\t\t\"scriptType\": 0,\n" +
                    "\t\t\t\"scriptDownUrl\": \"\",\n" +
                    "\t\t\t\"scriptFileMd5\": \"\",\n" +
                    "\t\t\t\"jump\": {\n" +
                    "\t\t\t\t\"type\": 2001,\n" +
                    "\t\t\t\t\"loginStatus\": 2,\n" +
                    "\t\t\t\t\"url\": \"https://jumpluna.58.com/i/2dxp25m3r97pnc4f21\"\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"id\": \"f70c9991773fbe04af04ffacccf291cf\",\n" +
                    "\t\t\t\"title\": \"视 频\",\n" +
                    "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/0c485e759453589b882f9509dae8753d20200228155226.png\",\n" +
                    "\t\t\t\"isLocked\": 0,\n" +
                    "\t\t\t\"iconType\": 0,\n" +
                    "\t\t\t\"scriptType\": 0,\n" +
                    "\t\t\t\"scriptDownUrl\": \"\",\n" +
                    "\t\t\t\"scriptFileMd5\": \"\",\n" +
                    "\t\t\t\"jump\": {\n" +
                    "\t\t\t\t\"type\": 2001,\n" +
                    "\t\t\t\t\"loginStatus\": 2,\n" +
                    "\t\t\t\t\"url\": \"https://ys.km.com/?jsm000050\"\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"id\": \"cfe8b552102a6f916f3ef5838025bce4\",\n" +
                    "\t\t\t\"title\": \"爱淘宝\",\n" +
                    "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/f5ee9fdc61afd9800c7d3632f5503a6520200228155226.png\",\n" +
                    "\t\t\t\"isLocked\": 1,\n" +
                    "\t\t\t\"iconType\": 0,\n" +
                    "\t\t\t\"scriptType\": 0,\n" +
                    "\t\t\t\"scriptDownUrl\": \"\",\n" +
                    "\t\t\t\"scriptFileMd5\": \"\",\n" +
                    "\t\t\t\"jump\": {\n" +
                    "\t\t\t\t\"type\": 2001,\n" +
                    "\t\t\t\t\"loginStatus\": 2,\n" +
                    "\t\t\t\t\"url\": \"https://ai.m.taobao.com/index.html?pid=mm_18987607_317550468_108585150453\"\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"id\": \"05b5fe7f4b393405e391e15597c3907d\",\n" +
                    "\t\t\t\"title\": \"网址大全\",\n" +
                    "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/c5f5e939b74897c15df56489f312c68420200228155226.png\",\n" +
                    "\t\t\t\"isLocked\": 1,\n" +
                    "\t\t\t\"iconType\": 0,\n" +
                    "\t\t\t\"scriptType\": 0,\n" +
                    "\t\t\t\"scriptDownUrl\": \"\",\n" +
                    "\t\t\t\"scriptFileMd5\": \"\",\n" +
                    "\t\t\t\"jump\": {\n" +
                    "\t\t\t\t\"type\": 2001,\n" +
                    "\t\t\t\t\"loginStatus\": 2,\n" +
                    "\t\t\t\t\"url\": \"http://m.portal.example/websitesNavigation.htm\"\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"id\": \"e9a3a0abbf63596f188a4d7a73126f9d\",\n" +
                    "\t\t\t\"isLocked\": 1,\n" +
                    "\t\t\t\"title\": \"小说\",\n" +
                    "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/uploadimg/6941710ef5789bf1c568db4ce5918cad20190903180104.png\",\n" +
                    "\t\t\t\"iconType\": 0,\n" +
                    "\t\t\t\"scriptType\": 0,\n" +
                    "\t\t\t\"scriptDownUrl\": \"\",\n" +
                    "\t\t\t\"scriptFileMd5\": \"\",\n" +
                    "\t\t\t\"jump\": {\n" +
                    "\t\t\t\t\"type\": 3001,\n" +
                    "\t\t\t\t\"loginStatus\": 2,\n" +
                    "\t\t\t\t\"url\": \"http://admin.portal.example/V10/novelInfo/zhuiShu\"\n" +
                    "\t\t\t}\n" +
                    "\t\t}\n" +
                    "\t],\n" +
                    "\t\"v\": \"e00afc5015f9089bb6a0dd085aaeffe7\"\n" +
                    "}";
        }

        // Reached only when the combined check above was false. Here url and jumpType sit directly
        // on each entry instead of in a jump object, there is no rowsCount, and indentation uses
        // spaces instead of tabs. The indentation change does not affect parsing.
        if (BrowserFlavor.isDaohangFlavor()) {
            // Six entries, each with jumpType 0 and isLocked 1. Entries whose titles also appear
            // in the other branches use different id strings here, so ids do not carry over
            // between this document and the other two.
            return "{\n" +
                    "  \"data\": [\n" +
                    "    {\n" +
                    "      \"id\": \"0c306ce86d4bf27c226222a8bcc9917a\",\n" +
                    "      \"title\": \"新 闻\",\n" +
                    "      \"url\": \"https://toutiao.eastday.com/?qid=2345yuki\",\n" +
                    "      \"imgUrl\": \"http://admin.portal.example/pic/logo/01331b3ab1a0fe6f219abe8ae963473620190531153233.png\",\n" +
                    "      \"isLocked\": 1,\n" +
                    "      \"iconType\": 0,\n" +
                    "      \"scriptType\": 0,\n" +
                    "      \"scriptDownUrl\": \"\",\n" +
                    "      \"scriptFileMd5\": \"\",\n" +
                    "      \"jumpType\": 0\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"id\": \"f7cf711326b71681429a1fe98cfedeba\",\n" +
                    "      \"title\": \"携 程\",\n" +
                    "      \"url\": \"http://m.ctrip.com/html5/?allianceid=9087&sid=543246&ouid=m&sourceid=4682&sepopup=4&autoawaken=close\",\n" +
                    "      \"imgUrl\": \"http://admin.portal.example/pic/logo/ffee2dbe20ab4db2094a9077cab0b9a520190418181445.png\",\n" +
                    "      \"isLocked\": 1,\n" +
                    "      \"iconType\": 0,\n" +
                    "      \"scriptType\": 0,\n" +
                    "      \"scriptDownUrl\": \"\",\n" +
                    "      \"scriptFileMd5\": \"\",\n" +
                    "      \"jumpType\": 0\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"id\": \"f38c364ac8ac25fc19f626c58f995e4e\",\n" +
                    "      \"title\": \"京 东\",\n" +
                    "      \"url\": \"http://union-click.jd.com/jdc?d=vNdrwC\",\n" +
                    "      \"imgUrl\": \"http://admin.portal.example/pic/logo/032ba7eb98e6607915ab9b283c10b6eb20190106111048.png\",\n" +
                    "      \"isLocked\": 1,\n" +
                    "      \"iconType\": 0,\n" +
                    "      \"scriptType\": 0,\n" +
                    "      \"scriptDownUrl\": \"\",\n" +
                    "      \"scriptFileMd5\": \"\",\n" +
                    "      \"jumpType\": 0\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"id\": \"d8276219fe5cb464ce5256808635caff\",\n" +
                    "      \"title\": \"爱淘宝\",\n" +
                    "      \"url\": \"https://ai.m.taobao.com/index.html?pid=mm_18987607_317550468_108585150453\",\n" +
                    "      \"imgUrl\": \"http://admin.portal.example/pic/logo/a25a5cd53f5304f171fcdcf32539377b20190106111115.png\",\n" +
                    "      \"isLocked\": 1,\n" +
                    "      \"iconType\": 0,\n" +
                    "      \"scriptType\": 0,\n" +
                    "      \"scriptDownUrl\": \"\",\n" +
                    "      \"scriptFileMd5\": \"\",\n" +
                    "      \"jumpType\": 0\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"id\": \"498f118544030868f097766ef2030847\",\n" +
                    "      \"title\": \"搜 索\",\n" +
                    "      \"url\": \"http://m.portal.example/mz.htm\",\n" +
                    "      \"imgUrl\": \"http://admin.portal.example/pic/logo/0f7c8edaac16d5afa4f14f0c25dd869120190620112755.png\",\n" +
                    "      \"isLocked\": 1,\n" +
                    "      \"iconType\": 0,\n" +
                    "      \"scriptType\": 0,\n" +
                    "      \"scriptDownUrl\": \"\",\n" +
                    "      \"scriptFileMd5\": \"\",\n" +
                    "      \"jumpType\": 0\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"id\": \"a94e771cd05689c56421b6dd77c325d5\",\n" +
                    "      \"title\": \"网址大全\",\n" +
                    "      \"url\": \"http://m.portal.example/websitesNavigation.htm\",\n" +
                    "      \"imgUrl\": \"http://admin.portal.example/pic/logo/fb45843a7f86871b5c0ae3b91d5fb2a320190801131506.png\",\n" +
                    "      \"isLocked\": 1,\n" +
                    "      \"iconType\": 0,\n" +
                    "      \"scriptType\": 0,\n" +
                    "      \"scriptDownUrl\": \"\",\n" +
                    "      \"scriptFileMd5\": \"\",\n" +
                    "      \"jumpType\": 0\n" +
                    "    }\n" +
                    "  ],\n" +
                    "  \"v\": \"a6ebd31ec9e71591fcb3038ebdf51713\"\n" +
                    "}";
        }
        // Returned for every flavor not matched above, and the longest list at fourteen entries;
        // ten have isLocked 1 and four have 0. It mixes three jump types: 2001 with loginStatus 2
        // for web addresses, 3001 with loginStatus 2 for one entry, and 4001 with loginStatus 0
        // for three entries whose url uses the app's own scheme with a JSON payload in the query.
        // Each quote in those payloads is written \\\" in the source, which becomes \" in the JSON
        // text and a literal quote once parsed. Dropping the first two backslashes leaves a bare
        // quote that closes the JSON string early, and dropping just one of them ends the Java
        // literal early.
        return "{\n" +
                "\t\"rowsCount\": 1,\n" +
                "\t\"data\": [\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"cfe8b552102a6f916f3ef5838025bce4\",\n" +
                "\t\t\t\"title\": \"爱淘宝\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/f5ee9fdc61afd9800c7d3632f5503a6520200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"https://ai.m.taobao.com/index.html?pid=mm_18987607_317550468_108585150453\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"a6d947fcffdd5a70aa5678ed22846a76\",\n" +
                "\t\t\t\"title\": \"领现金\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/5eefcef12163b6df4d24b4eb55923a2f20200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 4001,\n" +
                "\t\t\t\t\"loginStatus\": 0,\n" +
                "\t\t\t\t\"url\": \"mobads://com.veltetor:8888/deeplink?data={\\\"action\\\":\\\"task_center\\\"}\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"5b611f3cc889cff2c91193e8336c0830\",\n" +
                "\t\t\t\"title\": \"京 东\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/15adce1ef9544f27ffaf92b10cf15bf520200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"http://union-click.jd.com/jdc?d=vNdrwC\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"06404c8579f6f292a79d2a0d85c4da14\",\n" +
                "\t\t\t\"title\": \"搜 索\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/07ba29b4372524f89bd3b060ad8b129f20200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"http://m.portal.example/mz.htm\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"e88407cde86a098424dbeadfd7b351a4\",\n" +
                "\t\t\t\"title\": \"游戏中心\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/507ef1ad4633b0ae7e3452e0e650365b20200302185057.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 4001,\n" +
                "\t\t\t\t\"loginStatus\": 0,\n" +
                "\t\t\t\t\"url\": \"mobads://com.veltetor:8888/deeplink?data={\\\"action\\\":\\\"game\\\"}\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"05b5fe7f4b393405e391e15597c3907d\",\n" +
                "\t\t\t\"title\": \"网址大全\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/c5f5e939b74897c15df56489f312c68420200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"http://m.portal.example/websitesNavigation.htm\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +

                "\t\t{\n" +
                "\t\t\t\"id\": \"e9a3a0abbf63596f188a4d7a73126f9d\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"title\": \"小说\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/uploadimg/6941710ef5789bf1c568db4ce5918cad20190903180104.png\",\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 3001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"http://admin.portal.example/V10/novelInfo/zhuiShu\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"c7ab7dbc38e049f059b11b99616dd9b8\",\n" +
                "\t\t\t\"title\": \"淘优惠\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/9d45d2266eb8470fb9a744d1a834781d20200323143711.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"https://redirect.simba.taobao.com/rd?c=un&w=bd&k=c575f409696f378f&p=mm_18987607_457700328_109572600290&f=https%3A%2F%2Fmo.m.taobao.com%2Fkgb%2Factivity.html%3Ffrom%3D20191111%26refpid%3Dmm_18987607_457700328_109572600290\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"99e0f84b98e758d9e12fd28818663b06\",\n" +
                "\t\t\t\"title\": \"软件大全\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/0668c992a946322f1f1c56bc56e0a4f020200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"http://apps.portal.example/?q=09\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"ea7f627449b912a8e7adfdb6f1fa26ca\",\n" +
                "\t\t\t\"title\": \"58招聘\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/7ffa2db9933c71d11b4287ff2ee171b120200323143829.png\",\n" +
                "\t\t\t\"isLocked\": 0,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"https://jumpluna.58.com/i/2dxp25m3r97pnc4f21\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"db46d08d439ff5db89d000ada2db464e\",\n" +
                "\t\t\t\"title\": \"幸运转盘\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/cc4edd6661d531885e0d00c489ad71dd20200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 1,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 4001,\n" +
                "\t\t\t\t\"loginStatus\": 0,\n" +
                "\t\t\t\t\"url\": \"mobads://com.veltetor:8888/deeplink?data={\\\"action\\\":\\\"web_turntable\\\",\\\"adId\\\":\\\"10016801\\\"}\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"e360d812ae07a842e9ddf87ce009975c\",\n" +
                "\t\t\t\"title\": \"抽免单\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/7d4e7b633640667b7e4a8412e3f618c220200228155226.jpg\",\n" +
                "\t\t\t\"isLocked\": 0,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"https://mobile.yangkeduo.com/duo_scratch_card.html?pid=8147322_126329625&cpsSign=CL_200114_8147322_126329625_87bbc967d93b418ba470cd9366cd4c68&duoduo_type=2\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +

                "\t\t{\n" +
                "\t\t\t\"id\": \"f70c9991773fbe04af04ffacccf291cf\",\n" +
                "\t\t\t\"title\": \"视 频\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/0c485e759453589b882f9509dae8753d20200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 0,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"https://ys.km.com/?jsm000050\"\n" +
                "\t\t\t}\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"id\": \"3733fa3657977881c031dfe1bbd08441\",\n" +
                "\t\t\t\"title\": \"奇 闻\",\n" +
                "\t\t\t\"imgUrl\": \"http://admin.portal.example/pic/logo/d6cce1cac9e863e4ebe0dc0b51d3fa6920200228155226.png\",\n" +
                "\t\t\t\"isLocked\": 0,\n" +
                "\t\t\t\"iconType\": 0,\n" +
                "\t\t\t\"scriptType\": 0,\n" +
                "\t\t\t\"scriptDownUrl\": \"\",\n" +
                "\t\t\t\"scriptFileMd5\": \"\",\n" +
                "\t\t\t\"jump\": {\n" +
                "\t\t\t\t\"type\": 2001,\n" +
                "\t\t\t\t\"loginStatus\": 2,\n" +
                "\t\t\t\t\"url\": \"http://new1.douben8.com/\"\n" +
                "\t\t\t}\n" +
                "\t\t}\n" +
                "\t],\n" +
                "\t\"v\": \"f124989bdcfb5003ba3f3dcac34e450e\"\n" +
                "}";
    }

    /**
     * Returns the search engine configuration. It holds the status fields stat and errorCode, a
     * defaultSearchEngine object naming one engine by code, and searchContent with its own version
     * and a data array of four engines. Each engine has code, name, img and url. The default's
     * code matches the first data entry's code, so looking the default up by code finds that
     * entry. Unlike the other two methods it tests only isJsBrowser, so the other flavors grouped
     * with it elsewhere, and the isDaohangFlavor flavor, all get the last document here.
     */
    public static String getSearchEngineJson() {
        // Only this one predicate selects the first document. The two documents share every field
        // except the query parameters in the first two engines' url templates. An edit to shared
        // content, such as an image or a later engine, therefore has to be made in both literals.
        if (BrowserFlavor.isJsBrowser()) {
            return "{\n" +
                    "\t\"stat\": 1,\n" +
                    "\t\"errorCode\": 0,\n" +
                    "\t\"defaultSearchEngine\": {\n" +
                    "\t\t\"code\": \"Shenma\",\n" +
                    "\t\t\"changenum\": 0,\n" +
                    "\t\t\"version\": \"1553841039\"\n" +
                    "\t},\n" +
                    "\t\"searchContent\": {\n" +
                    "\t\t\"version\": \"1556523845\",\n" +
                    "\t\t\"data\": [{\n" +
                    "\t\t\t\"code\": \"Shenma\",\n" +
                    "\t\t\t\"name\": \"\\u641c\\u7d22\",\n" +
                    "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/b11665ec24c4df77ef3b20f0df6cedb320190219212738.png\",\n" +
                    "\t\t\t\"url\": \"https:\\/\\/yz.m.sm.cn\\/s?from=wm296128&q=%s\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"code\": \"Baidu\",\n" +
                    "\t\t\t\"name\": \"\\u767e\\u5ea6\",\n" +
                    "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/a595fe11d13895a72f28a6e0185c2db720190219212748.png\",\n" +
                    "\t\t\t\"url\": \"https:\\/\\/m.baidu.com\\/s?from=1009928n&bd_page_type=1&word=%s\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"code\": \"Sogou\",\n" +
                    "\t\t\t\"name\": \"\\u641c\\u72d7\",\n" +
                    "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/77e344af0fb6df138ac4ec146ca729f620171103173631.png\",\n" +
                    "\t\t\t\"url\": \"http:\\/\\/wap.sogou.com\\/web\\/sl?bid=sogou-mobb-5226ac4e0683ad4f&keyword=%s\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"code\": \"Google\",\n" +
                    "\t\t\t\"name\": \"\\u8c37\\u6b4c\",\n" +
                    "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/f48c0ffe2d31767a608c23bafde63d7520171103173638.png\",\n" +
                    "\t\t\t\"url\": \"http:\\/\\/www.google.com.hk\\/search?hl=zh-CN&q=%s\"\n" +
                    "\t\t}]\n" +
                    "\t}\n" +
                    "}";
        }
        // Returned for every flavor except the one checked above. The structure, codes, names,
        // images, default engine and both version strings match the first document. Only the query
        // parameters of the first two url templates differ, so the parsed engine list has the same
        // engines in every flavor, with different parameter values.
        return "{\n" +
                "\t\"stat\": 1,\n" +
                "\t\"errorCode\": 0,\n" +
                "\t\"defaultSearchEngine\": {\n" +
                "\t\t\"code\": \"Shenma\",\n" +
                "\t\t\"changenum\": 0,\n" +
                "\t\t\"version\": \"1553841039\"\n" +
                "\t},\n" +
                "\t\"searchContent\": {\n" +
                "\t\t\"version\": \"1556523845\",\n" +
                "\t\t\"data\": [{\n" +
                "\t\t\t\"code\": \"Shenma\",\n" +
                "\t\t\t\"name\": \"\\u641c\\u7d22\",\n" +
                "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/b11665ec24c4df77ef3b20f0df6cedb320190219212738.png\",\n" +
                "\t\t\t\"url\": \"https:\\/\\/yz.m.sm.cn\\/s?from=wm204540&q=%s\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"code\": \"Baidu\",\n" +
                "\t\t\t\"name\": \"\\u767e\\u5ea6\",\n" +
                "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/a595fe11d13895a72f28a6e0185c2db720190219212748.png\",\n" +
                "\t\t\t\"url\": \"https:\\/\\/m.baidu.com\\/s?from=1009928l&bd_page_type=1&word=%s\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"code\": \"Sogou\",\n" +
                "\t\t\t\"name\": \"\\u641c\\u72d7\",\n" +
                "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/77e344af0fb6df138ac4ec146ca729f620171103173631.png\",\n" +
                "\t\t\t\"url\": \"http:\\/\\/wap.sogou.com\\/web\\/sl?bid=sogou-mobb-5226ac4e0683ad4f&keyword=%s\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"code\": \"Google\",\n" +
                "\t\t\t\"name\": \"\\u8c37\\u6b4c\",\n" +
                "\t\t\t\"img\": \"http:\\/\\/admin.portal.example\\/pic\\/searchCloud\\/f48c0ffe2d31767a608c23bafde63d7520171103173638.png\",\n" +
                "\t\t\t\"url\": \"http:\\/\\/www.google.com.hk\\/search?hl=zh-CN&q=%s\"\n" +
                "\t\t}]\n" +
                "\t}\n" +
                "}";
    }
}

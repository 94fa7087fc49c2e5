/*
 * A data target for the association API's JSON whose public fields are filled by name. news and
 * video share the AssociationNews shape, which holds a first page number and a list named more,
 * while app, sites and suggestion are lists of their own types.
 */
package com.veltetor.search.suggest.model;

import com.veltetor.base.model.INoProGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the association API: status 1 means data holds the results for data.searchWord.
 */
public class AssociationModel implements INoProGuard {
    public int status;
    public String code;
    public Data data;

    public static class Data implements INoProGuard {
        public String searchWord;
        public List<AssociationItem> app;
        public AssociationNews news;
        public AssociationNews video;
        public List<AssociationUrl> sites;
        public List<String> suggestion;
        public Extra extra;

        public static class AssociationNews implements INoProGuard {
            public int firstPageNum;
            public ArrayList<AssociationNewsItemModel> more;
        }

        public static class Extra implements INoProGuard {
            public String sdkInfo;
        }
    }
}

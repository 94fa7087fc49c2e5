/*
 * Flat record of home page data. A type string sits alongside each section (banner, notice,
 * bookshelves, block, four node groups and ranking), and each section is held as a single String.
 * A no-argument constructor, a full constructor and getter/setter pairs over the public fields let
 * it be filled field by field or in one call.
 */
package com.veltetor.module.novel.model.db;

public class NovelHomeDataEntity {

    /**
     * Boxed Long, so unlike a primitive long it can be null.
     */
    public Long id;

    public String type;
    public String banner;
    public String notice;
    public String bookshelves;
    public String block;
    public String nodeHot;
    public String nodeFree;
    public String nodeFinished;
    public String nodeEssence;
    public String ranking;

    public NovelHomeDataEntity() {
        super();
    }

    /**
     * Arguments are positional in field order. The ten Strings after id share one type, so
     * swapping two of them compiles silently and stores sections in the wrong fields.
     */
    public NovelHomeDataEntity(Long id, String type, String banner, String notice,
            String bookshelves, String block, String nodeHot, String nodeFree,
            String nodeFinished, String nodeEssence, String ranking) {
        this.id = id;
        this.type = type;
        this.banner = banner;
        this.notice = notice;
        this.bookshelves = bookshelves;
        this.block = block;
        this.nodeHot = nodeHot;
        this.nodeFree = nodeFree;
        this.nodeFinished = nodeFinished;
        this.nodeEssence = nodeEssence;
        this.ranking = ranking;
    }

    /**
     * These getters and setters are plain pass-throughs with no null substitution, unlike
     * NovelsBookshelfEntity.getId.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getBookshelves() {
        return bookshelves;
    }

    public void setBookshelves(String bookshelves) {
        this.bookshelves = bookshelves;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getNodeHot() {
        return nodeHot;
    }

    public void setNodeHot(String nodeHot) {
        this.nodeHot = nodeHot;
    }

    public String getNodeFree() {
        return nodeFree;
    }

    public void setNodeFree(String nodeFree) {
        this.nodeFree = nodeFree;
    }

    public String getNodeFinished() {
        return nodeFinished;
    }

    public void setNodeFinished(String nodeFinished) {
        this.nodeFinished = nodeFinished;
    }

    public String getNodeEssence() {
        return nodeEssence;
    }

    public void setNodeEssence(String nodeEssence) {
        this.nodeEssence = nodeEssence;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }
}

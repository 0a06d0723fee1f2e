/*
 * Holds one comment's id, commenter fields, content and date for reading, and only the id can be
 * replaced after construction.
 */
package model;

public class Comment {
    Integer id, commenterId;
    String content, commenter, commenter_u, date;

    /**
     * commenterId arrives as an int and is boxed, so getCommenterId never returns null, while id
     * keeps a null if one is passed.
     */
    public Comment(Integer id, int commenterId, String content, String commenter, String commenter_u, String date) {
        this.id = id;
        this.commenterId = commenterId;
        this.content = content;
        this.commenter = commenter;
        this.commenter_u = commenter_u;
        this.date = date;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getCommenterId() {
        return commenterId;
    }

    public String getCommenter_u() {
        return commenter_u;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}

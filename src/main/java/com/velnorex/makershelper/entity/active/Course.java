package com.velnorex.makershelper.entity.active;

import java.util.LinkedList;

/**
 * 选组织者用的树节点 (学校/院系/专业/班级/学生), 也是已选组织者的一项 (HelperApplication.courseArrayList)。
 * 不来自 JSON。
 */
public class Course {

    private int id; //节点Id (学生为学生Id)
    private int uid; //用户Id: 学生 >0 (0 未认证), 其他层 -1
    private String name;
    private String image; //头像
    private String info; //学生信息 (搜索结果)
    private int clazzId;
    private int sex; //2 女
    private int level; //缩进层级: 0 学校 1 院系 2 专业 3 班级 4 学生
    private int currentLevel; //点击时加载的下一层
    private int count; //下属人数
    private int parentId;
    private String studentOnly; //学生Id+班级Id
    private boolean open; //是否展开
    private boolean select; //是否选中
    private boolean lastLevel; //是否学生 (最后一层)
    private LinkedList<Course> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getClazzId() {
        return clazzId;
    }

    public void setClazzId(int clazzId) {
        this.clazzId = clazzId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getStudentOnly() {
        return studentOnly;
    }

    public void setStudentOnly(String studentOnly) {
        this.studentOnly = studentOnly;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isLastLevel() {
        return lastLevel;
    }

    public void setLastLevel(boolean lastLevel) {
        this.lastLevel = lastLevel;
    }

    /**
     * null until addChildren got a non-empty list: a node without children is the last level.
     */
    public LinkedList<Course> getChildren() {
        return children;
    }

    public boolean hasChild() {
        return children != null && children.size() > 0;
    }

    /**
     * Replaces the children with the freshly loaded level (a node is loaded again each time it is
     * opened); an empty level leaves none.
     */
    public void addChildren(LinkedList<Course> courses) {
        children = (courses == null || courses.isEmpty()) ? null : courses;
    }

    /**
     * Two selected people are the same when their uid is (uid > 0), wherever they were picked
     * (tree, search, loaded organizers). Other nodes are the same only with the same level, id and
     * uid, so the tree's indexOf/removeAll keep apart the many nodes with uid -1 or 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Course)) {
            return false;
        }
        Course other = (Course) o;
        if (lastLevel != other.lastLevel) {
            return false;
        }
        if (lastLevel && uid > 0) {
            return uid == other.uid;
        }
        return level == other.level && id == other.id && uid == other.uid;
    }

    @Override
    public int hashCode() {
        if (lastLevel && uid > 0) {
            return uid;
        }
        return 31 * (31 * level + id) + uid;
    }
}

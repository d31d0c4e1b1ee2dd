package com.melnelor.data.sql.entities;

import com.melnelor.common.util.data.DistSerializable;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * Each row is one SQL configuration. F_NAME has both a unique constraint and the named index, and
 * the three composite indexes start with ID.
 */
@Entity
@Table(name = "DC_SQL_CFG", indexes = {
        @Index(name = "DCI_SQL_CFG_NAME", columnList = "F_NAME"),
        @Index(name = "DCI_SQL_CFG_TYPE", columnList = "F_TYPE"),
        @Index(columnList = "ID,F_NAME"),
        @Index(columnList = "ID,F_TYPE"),
        @Index(columnList = "ID,F_NAME,F_TYPE")})
public class SqlConfigEntity implements DistSerializable {

    // Keep this value fixed; changing it makes instances serialized earlier fail to deserialize
    // with InvalidClassException.
    private static final long serialVersionUID = 4653007289657197871L;

    // Hibernate's "uuid" strategy assigns a 32-character hex string on persist, which fits the
    // 40-character column. Leave id null for new rows so the generator fills it.
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    // Unique across all configurations, so saving a second row with the same name fails at flush.
    @Column(name = "F_NAME", length = 100, unique = true, nullable = false)
    private String name;

    @Column(name = "F_NICK", length = 100)
    private String nick;

    // Required and limited to 30 characters; the single-column and composite indexes on F_TYPE
    // depend on this column.
    @Column(name = "F_TYPE", length = 30, nullable = false)
    private String type;

    @Column(name = "F_DESC", length = 200)
    private String desc;

    // Required, up to 50 characters; the column is F_DS_NAME, not a name derived from the field.
    @Column(name = "F_DS_NAME", length = 50, nullable = false)
    private String repositoryName;

    @Lob
    @Column(name = "F_SQL_MAIN", length = 8000, nullable = false)
    private String sqlMain;

    @Column(name = "F_SQL_ODR", length = 1000)
    private String sqlOrder;

    // Both timestamps are required and nothing in this class fills them in, so callers must set
    // createTime and modifyTime before persisting.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "F_CREATETIME", nullable = false)
    private Date createTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "F_MODIFYTIME", nullable = false)
    private Date modifyTime;

    // The flags and maxSize are wrapper types on nullable columns, so null is a third state beside
    // true and false. Unboxing a null getter result throws NullPointerException.
    @Column(name = "F_CONTROL")
    private Boolean control;

    @Column(name = "F_PUBLISHED")
    private Boolean published;

    @Column(name = "F_MAXSIZE")
    private Integer maxSize;

    @Column(name = "F_GROUPPATH", length = 100)
    private String groupPath;

    @Column(name = "F_RECORDLOG")
    private Boolean recordLog;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the nick
     */
    public String getNick() {
        return nick;
    }

    /**
     * @param nick the nick to set
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * @return the sqlMain
     */
    public String getSqlMain() {
        return sqlMain;
    }

    /**
     * @param sqlMain the sqlMain to set
     */
    public void setSqlMain(String sqlMain) {
        this.sqlMain = sqlMain;
    }

    /**
     * @return the sqlOrder
     */
    public String getSqlOrder() {
        return sqlOrder;
    }

    /**
     * @param sqlOrder the sqlOrder to set
     */
    public void setSqlOrder(String sqlOrder) {
        this.sqlOrder = sqlOrder;
    }

    /**
     * @return the createTime
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * @return the modifyTime
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    /**
     * @param modifyTime the modifyTime to set
     */
    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * @return the repositoryName
     */
    public String getRepositoryName() {
        return repositoryName;
    }

    /**
     * @param repositoryName the repositoryName to set
     */
    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public Boolean getControl() {
        return control;
    }

    public void setControl(Boolean control) {
        this.control = control;
    }

    /**
     * @return the published
     */
    public Boolean getPublished() {
        return published;
    }

    /**
     * @param published the published to set
     */
    public void setPublished(Boolean published) {
        this.published = published;
    }

    /**
     * @return the maxSize
     */
    public Integer getMaxSize() {
        return maxSize;
    }

    /**
     * @param maxSize the maxSize to set
     */
    public void setMaxSize(Integer maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * @return the groupPath
     */
    public String getGroupPath() {
        return groupPath;
    }

    /**
     * @param groupPath the groupPath to set
     */
    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    /**
     * @return the recordLog
     */
    public Boolean getRecordLog() {
        return recordLog;
    }

    /**
     * @param recordLog the recordLog to set
     */
    public void setRecordLog(Boolean recordLog) {
        this.recordLog = recordLog;
    }

    // Prints the full sqlMain text, so the output grows with the size of the stored SQL.
    @Override
    public String toString() {
        return "SqlConfigEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                ", repositoryName='" + repositoryName + '\'' +
                ", sqlMain='" + sqlMain + '\'' +
                ", sqlOrder='" + sqlOrder + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", control=" + control +
                ", published=" + published +
                ", maxSize=" + maxSize +
                ", groupPath='" + groupPath + '\'' +
                '}';
    }
}

package com.melnelor.data.sql.entities;

import com.melnelor.common.util.data.DistSerializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The unique index on (FK_SQL_CFG_ID, F_NAME) makes a filter name unique within one configuration.
 * The same name can still be used under different configurations, and a duplicate within one fails
 * at flush.
 */
@Entity
@Table(name = "DC_SQL_FLT", indexes = {
        @Index(name = "DCI_SQL_FLT_NCFGID",
                columnList = "FK_SQL_CFG_ID,F_NAME",
                unique = true),
        @Index(name = "DCI_SQL_FLT_CFGID",
                columnList = "FK_SQL_CFG_ID"),
        @Index(columnList = "ID,FK_SQL_CFG_ID"),
        @Index(columnList = "ID,FK_SQL_CFG_ID,F_NAME")})
public class SqlFilterEntity implements DistSerializable {

    private static final long serialVersionUID = 355140960789225245L;

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    // Limited to 50 characters and part of the per-configuration unique key, so renaming a filter
    // can collide with another filter of the same configuration.
    @Column(name = "F_NAME", length = 50, nullable = false)
    private String name;

    // A plain column of 500 characters, not a LOB.
    @Column(name = "F_SQL", length = 500, nullable = false)
    private String sql;

    // llike and rlike are optional, up to 20 characters each.
    @Column(name = "F_LLIKE", length = 20)
    private String llike;

    @Column(name = "F_RLIKE", length = 20)
    private String rlike;

    @Column(name = "F_DTYPE", length = 20, nullable = false)
    private String dtype;

    // Optional, up to 200 characters.
    @Column(name = "F_OPTIONS", length = 200)
    private String options;

    @Column(name = "F_SORTNO", nullable = false)
    private Integer sortNo;

    // Required here, so every filter belongs to a configuration and the unique index always sees a
    // concrete configuration id.
    @Column(name = "FK_SQL_CFG_ID", length = 40, nullable = false)
    private String sqlConfigId;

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
     * @return the sql
     */
    public String getSql() {
        return sql;
    }

    /**
     * @param sql the sql to set
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * @return the llike
     */
    public String getLlike() {
        return llike;
    }

    /**
     * @param llike the llike to set
     */
    public void setLlike(String llike) {
        this.llike = llike;
    }

    /**
     * @return the rlike
     */
    public String getRlike() {
        return rlike;
    }

    /**
     * @param rlike the rlike to set
     */
    public void setRlike(String rlike) {
        this.rlike = rlike;
    }

    /**
     * @return the dtype
     */
    public String getDtype() {
        return dtype;
    }

    /**
     * @param dtype the dtype to set
     */
    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    /**
     * @return the options
     */
    public String getOptions() {
        return options;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * @return the sortNo
     */
    public Integer getSortNo() {
        return sortNo;
    }

    /**
     * @param sortNo the sortNo to set
     */
    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public String getSqlConfigId() {
        return sqlConfigId;
    }

    public void setSqlConfigId(String sqlConfigId) {
        this.sqlConfigId = sqlConfigId;
    }

}

/*
 * Maps one row of DC_SQL_OPT, a named SQL fragment with a sort number that belongs to a SQL
 * configuration. QSqlOptionEntity exposes Querydsl paths named id, name, sortNo, sql and
 * sqlConfigId that match these fields. Query code built on it therefore depends on these field
 * names staying the same.
 */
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
 * The unique index on FK_SQL_CFG_ID and F_NAME lets a name appear only once within one config,
 * while the same name may recur under different configs.
 */
@Entity
@Table(name = "DC_SQL_OPT", indexes = {
        @Index(name = "DCI_SQL_OPT_NCFGID",
                columnList = "FK_SQL_CFG_ID,F_NAME",
                unique = true),
        @Index(name = "DCI_SQL_OPT_CFGID",
                columnList = "FK_SQL_CFG_ID"),
        @Index(columnList = "ID,FK_SQL_CFG_ID"),
        @Index(columnList = "ID,FK_SQL_CFG_ID,F_NAME")})
public class SqlOptionEntity implements DistSerializable {

    private static final long serialVersionUID = 4151302839069466332L;

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    // Required and up to 50 characters. Uniqueness applies per config, not across the whole table
    // as with the config table's F_NAME.
    @Column(name = "F_NAME", length = 50, nullable = false)
    private String name;

    // Unlike the config's main SQL this is not a @Lob, so text longer than 500 characters will not
    // fit the column.
    @Column(name = "F_SQL", length = 500, nullable = false)
    private String sql;

    @Column(name = "F_SORTNO", nullable = false)
    private Integer sortNo;

    // Nullable here, even though it takes part in the unique index with F_NAME.
    @Column(name = "FK_SQL_CFG_ID", length = 40)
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

-- Configs read by CachedCfgService.loadFromDatabase(): one row a method, its config JSON in cfg.
create table if not exists crudpro_request (
    `method` varchar(255) not null primary key,
    `cfg` text not null
);

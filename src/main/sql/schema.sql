-- Databases, accounts and the tables that the jobs read and that no class creates itself.
-- Every statement may run again on a server where it ran already.

CREATE DATABASE IF NOT EXISTS mygo_200409 CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS mygo_200503 CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS go_xref CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS scop CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS sgd_static_200409 CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;

CREATE USER IF NOT EXISTS 'db_user'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'db_user'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'go_user'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'go_user'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT ALL ON mygo_200409.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON mygo_200503.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON go_xref.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON scop.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';
GRANT ALL ON sgd_static_200409.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1', 'go_user'@'localhost', 'go_user'@'127.0.0.1';

-- GO's tables, the same in both GO releases.
CREATE TABLE IF NOT EXISTS mygo_200409.term (id INT NOT NULL PRIMARY KEY, name VARCHAR(255) NOT NULL,
	term_type VARCHAR(55) NOT NULL, acc VARCHAR(255) NOT NULL, is_obsolete INT NOT NULL DEFAULT 0,
	is_root INT NOT NULL DEFAULT 0, UNIQUE (acc));
CREATE TABLE IF NOT EXISTS mygo_200409.graph_path (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	term1_id INT NOT NULL, term2_id INT NOT NULL, distance INT NOT NULL DEFAULT 0,
	INDEX (term1_id), INDEX (term2_id));
CREATE TABLE IF NOT EXISTS mygo_200409.species (id INT NOT NULL PRIMARY KEY, ncbi_taxa_id INT,
	common_name VARCHAR(255));
CREATE TABLE IF NOT EXISTS mygo_200409.gene_product (id INT NOT NULL PRIMARY KEY, symbol VARCHAR(128) NOT NULL,
	species_id INT);
CREATE TABLE IF NOT EXISTS mygo_200409.association (id INT NOT NULL PRIMARY KEY, term_id INT NOT NULL,
	gene_product_id INT NOT NULL, is_not INT NOT NULL DEFAULT 0, INDEX (term_id), INDEX (gene_product_id));
CREATE TABLE IF NOT EXISTS mygo_200409.evidence (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	code VARCHAR(8) NOT NULL, association_id INT NOT NULL, INDEX (association_id));
CREATE TABLE IF NOT EXISTS mygo_200409.general_functions (acc VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS mygo_200503.term LIKE mygo_200409.term;
CREATE TABLE IF NOT EXISTS mygo_200503.graph_path LIKE mygo_200409.graph_path;
CREATE TABLE IF NOT EXISTS mygo_200503.species LIKE mygo_200409.species;
CREATE TABLE IF NOT EXISTS mygo_200503.gene_product LIKE mygo_200409.gene_product;
CREATE TABLE IF NOT EXISTS mygo_200503.association LIKE mygo_200409.association;
CREATE TABLE IF NOT EXISTS mygo_200503.evidence LIKE mygo_200409.evidence;
CREATE TABLE IF NOT EXISTS mygo_200503.general_functions LIKE mygo_200409.general_functions;

-- SGD's yeast annotations.
CREATE TABLE IF NOT EXISTS sgd_static_200409.tblGOAnnotation (featureName VARCHAR(64) NOT NULL, GOID INT NOT NULL,
	GO_Aspect CHAR(1) NOT NULL, Evidence_Code VARCHAR(8) NOT NULL, GO_TERM VARCHAR(255), INDEX (featureName));
CREATE TABLE IF NOT EXISTS sgd_static_200409.tblFeature (name VARCHAR(64) NOT NULL PRIMARY KEY);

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

-- Function predictions per ORF, read by ViewGOTreeAction.
CREATE TABLE IF NOT EXISTS go_xref.probabilityfunctionpredictions_noyeast (orfName VARCHAR(64) NOT NULL,
	fAcc VARCHAR(12) NOT NULL, PofFNormalized DOUBLE, INDEX (orfName, fAcc));

-- SCOP: the nodes (type cl, cf, sf, fa, dm, sp or px; pdbid for px), the PDB entries' GO terms
-- (goAspect 1 process, 2 component, 3 function) and Scop2GODatabaseMaker's p-scores.
CREATE TABLE IF NOT EXISTS scop.scopnode (sunid INT NOT NULL PRIMARY KEY, type VARCHAR(2) NOT NULL,
	parent INT, description VARCHAR(255), pdbid CHAR(4), INDEX (parent), INDEX (type));
CREATE TABLE IF NOT EXISTS scop.pdb2go_20041028 (pdbID CHAR(4) NOT NULL, goAcc VARCHAR(12) NOT NULL,
	goAspect INT NOT NULL, INDEX (pdbID), INDEX (goAcc));
CREATE TABLE IF NOT EXISTS scop.scop2go_20050517 (scopID INT NOT NULL, goAcc VARCHAR(12) NOT NULL,
	pscore DOUBLE NOT NULL, INDEX (scopID));

-- Background fractions of the GO terms (aspect 'P', 'C' or 'F') and the superfamily results.
CREATE TABLE IF NOT EXISTS go_xref.goprobabilities_200409 (goAcc VARCHAR(12) NOT NULL PRIMARY KEY,
	fractionOfTotal DOUBLE NOT NULL, aspect CHAR(1) NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.PofSuperfamily (sfID INT NOT NULL, PDBCount INT NOT NULL,
	FractionofTotal DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.AllFunctionsForSuperfamilies (sfID INT NOT NULL, goAcc VARCHAR(12) NOT NULL,
	count INT NOT NULL, POfSFGivenF DOUBLE, INDEX (sfID), INDEX (goAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofFunctionGivenSuperfamily (sfID INT NOT NULL, fAcc VARCHAR(12) NOT NULL,
	PofFunction DOUBLE NOT NULL, pOfFunctionGivenSF DOUBLE NOT NULL, PofFunctionGivenSFOVERPofFunction DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.PofProcessGivenSuperfamily (sfID INT NOT NULL, pAcc VARCHAR(12) NOT NULL,
	PofProcess DOUBLE NOT NULL, pOfProcessGivenSF DOUBLE NOT NULL, PofProcessGivenSFOVERPofProcess DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.PofComponentGivenSuperfamily (sfID INT NOT NULL, cAcc VARCHAR(12) NOT NULL,
	PofComponent DOUBLE NOT NULL, pOfComponentGivenSF DOUBLE NOT NULL, PofComponentGivenSFOVERPofComponent DOUBLE NOT NULL);

-- Function probability jobs (given process, component and superfamily): PofFGivenPL from
-- ProbabilityofComponentProcessGivenFunction (counts only) and ProbabilityofFunctionGivenProcessComponent,
-- PofFGivenPC from ProbabilityofFGivenPC_20051017 (fAcc NULL on the process/component pair rows), the
-- tables of the other probability jobs that these read, the prediction tables they fill, and the
-- inputs for the user to load: PofFGivenPL_noyeast, poffgivenpc_noyeast, pofgo_noyeast, ngo_noyeast,
-- nfgo_noyeast, gold_standard_orfs, SingleDomainProtein and the ORFs' superfamily predictions.
CREATE TABLE IF NOT EXISTS go_xref.PofFGivenPL (fAcc VARCHAR(12), pAcc VARCHAR(12), cAcc VARCHAR(12),
	nPL INT NOT NULL, nPLF INT NOT NULL, pFGivenPL DOUBLE NOT NULL, INDEX (pAcc, cAcc, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofFGivenPL_noyeast LIKE go_xref.PofFGivenPL;
CREATE TABLE IF NOT EXISTS go_xref.processcomponent_givenfunction_200409_noyeast (fAcc VARCHAR(12) NOT NULL,
	pAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL, geneProductCount INT NOT NULL, fractionOfTotal DOUBLE NOT NULL,
	INDEX (pAcc, cAcc, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.process_component_probabilities_200409_noyeast (pAcc VARCHAR(12) NOT NULL,
	cAcc VARCHAR(12) NOT NULL, geneProductCount INT NOT NULL, fractionOfTotal DOUBLE NOT NULL, INDEX (pAcc, cAcc));
CREATE TABLE IF NOT EXISTS go_xref.goprobabilities_200409_noyeast (goAcc VARCHAR(12) NOT NULL,
	geneProductCount INT NOT NULL, fractionOfTotal DOUBLE NOT NULL, aspect CHAR(1) NOT NULL, INDEX (goAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofFGivenPC (fAcc VARCHAR(12), pAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL,
	Nfpc INT NOT NULL, Npc INT NOT NULL, PofFGivenPC DOUBLE NOT NULL, INDEX (cAcc, pAcc, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.poffgivenpc_noyeast (fAcc VARCHAR(12), pAcc VARCHAR(12) NOT NULL,
	cAcc VARCHAR(12) NOT NULL, Nfpc INT NOT NULL, Npc INT NOT NULL, PofFGivenPC DOUBLE, PofF DOUBLE,
	PofFGivenPC_Pseudocount DOUBLE, INDEX (fAcc), INDEX (pAcc, cAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofGO (acc VARCHAR(12) NOT NULL, aspect CHAR(1) NOT NULL, N INT NOT NULL,
	P DOUBLE, INDEX (acc));
CREATE TABLE IF NOT EXISTS go_xref.pofgo_noyeast (acc VARCHAR(12) NOT NULL PRIMARY KEY, P DOUBLE NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.ngo_noyeast (goAcc VARCHAR(12) NOT NULL PRIMARY KEY, N INT NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.nfgo_noyeast (fAcc VARCHAR(12) NOT NULL, goAcc VARCHAR(12) NOT NULL, N INT NOT NULL,
	PRIMARY KEY (fAcc, goAcc));
CREATE TABLE IF NOT EXISTS go_xref.PofGOGivenSF_Pseudocounts_Astral95 (goAcc VARCHAR(12) NOT NULL, sfID INT NOT NULL,
	Ngosf INT NOT NULL, Nsf INT NOT NULL, PofGOGivenSF DOUBLE NOT NULL, INDEX (goAcc, sfID));
CREATE TABLE IF NOT EXISTS go_xref.gold_standard_orfs (orfName VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS go_xref.SingleDomainProtein (orfName VARCHAR(64) NOT NULL PRIMARY KEY);
CREATE TABLE IF NOT EXISTS go_xref.yeastSFpredictionMike (ORF VARCHAR(64) NOT NULL, DOMAIN VARCHAR(64) NOT NULL,
	SUPERFAMILY_ID INT NOT NULL, PROB DOUBLE NOT NULL, INDEX (ORF, DOMAIN));
CREATE TABLE IF NOT EXISTS go_xref.yeastSFpredictionNoBgMike LIKE go_xref.yeastSFpredictionMike;
CREATE TABLE IF NOT EXISTS go_xref.yeastsfprediction_20060131 LIKE go_xref.yeastSFpredictionMike;
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_with_background_NoYeast_NoGeneral (
	orfName VARCHAR(64) NOT NULL, domainName VARCHAR(64) NOT NULL, fAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12) NOT NULL,
	pAcc VARCHAR(12) NOT NULL, GOBackground DOUBLE NOT NULL, SFBackground DOUBLE NOT NULL, PofF DOUBLE NOT NULL,
	fName VARCHAR(255), PofFNormalized DOUBLE, SFBackground_Normalized DOUBLE, GOBackground_Normalized DOUBLE,
	INDEX (orfName, domainName, pAcc, cAcc));
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_20051020 (orfName VARCHAR(64) NOT NULL,
	domainName VARCHAR(64) NOT NULL, fAcc VARCHAR(12) NOT NULL, cAcc VARCHAR(12), pAcc VARCHAR(12) NOT NULL,
	GOProb DOUBLE NOT NULL, SFSum DOUBLE NOT NULL, PofF DOUBLE NOT NULL, fName VARCHAR(255), INDEX (orfName, fAcc));
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_20060123_noyeast LIKE go_xref.ProbabilityFunctionPredictions_20051020;
CREATE TABLE IF NOT EXISTS go_xref.ProbabilityFunctionPredictions_Process_20060201_noyeast LIKE go_xref.ProbabilityFunctionPredictions_20051020;
